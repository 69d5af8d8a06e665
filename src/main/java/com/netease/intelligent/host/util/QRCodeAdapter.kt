/*
 * Routes a scanned QR code. The code is first offered to Entry.go; if that does not return
 * CODE_OK, the parser extracts a product sign and matches it against the given products to open
 * the bind screen. Returns CODE_OK when either path handles the code, otherwise CODE_UNKNOW_API.
 */
package com.netease.intelligent.host.util

import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.DeviceQRCodeParser
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.kernel.presenter.entry.Product

object QRCodeAdapter {
    /**
     * Created on first use, then shared by every later call.
     */
    private val mQrCodeParser: DeviceQRCodeParser by lazy {
        DeviceQRCodeParser()
    }

    fun handleQRCode(activity: BaseActivity, qrCode: String, productList: List<Product>): Int {
        val code = Entry.go(qrCode)
        if (code == BaseEntry.CODE_OK) {
            return BaseEntry.CODE_OK
        }
        mQrCodeParser.parse(qrCode)
        val productSign =
            mQrCodeParser.productSign ?: return BaseEntry.CODE_UNKNOW_API
        // The first product with a matching sign wins, so later duplicates are never reached.
        for (p in productList) {
            if (p.productSign == productSign) {
                HostEntry.showBind(activity, p.id, qrCode)
                return BaseEntry.CODE_OK
            }
        }

        return BaseEntry.CODE_UNKNOW_API
    }
}
