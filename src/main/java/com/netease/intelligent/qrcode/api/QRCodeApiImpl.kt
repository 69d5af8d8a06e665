/*
 * Implements the QRCode component's API by delegating: scanning goes to QRCodeEntry, and bitmap
 * creation chains QRCodeUtil.encode into QRCodeUtil.createBitmap.
 */
package com.netease.intelligent.qrcode.api

import android.graphics.Bitmap

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.components.qrcode.QRCodeApi
import com.netease.intelligent.qrcode.QRCodeEntry
import com.netease.intelligent.qrcode.QRCodeUtil

internal class QRCodeApiImpl : QRCodeApi {

    override fun scan(activity: BaseActivity, resultCallback: (event: QRCodeApi.ScanQRCodeEvent) -> Unit) {
        QRCodeEntry.scan(activity, resultCallback)
    }

    override fun createBitmap(
        content: String,
        width: Int,
        height: Int,
        characterSet: String,
        errorCorrection: String,
        margin: Int,
        colorPositive: Int,
        colorNegative: Int
    ): Bitmap {
        // The hint strings pass straight through, and the integer margin becomes its decimal
        // string (2 becomes "2") to fit encode's string parameter; the matrix size, not a later
        // scale, sets the bitmap size.
        return QRCodeUtil.createBitmap(
            QRCodeUtil.encode(
                content,
                width,
                height,
                characterSet,
                errorCorrection,
                margin.toString()
            ), colorPositive, colorNegative
        )
    }

}
