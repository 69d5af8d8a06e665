/*
 * Opens the QR scanner obtained from Hub when clicked. After a successful scan with a non-null
 * result, it fetches the product list on an IO thread and passes the code and the list to
 * QRCodeAdapter. The only result that brings up a dialog is CODE_UNKNOW_API; CODE_OK and every
 * other result show nothing here.
 */
package com.netease.intelligent.host.modules.demo

import android.view.View
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.util.L
import com.netease.intelligent.components.qrcode.QRCodeApi
import com.netease.intelligent.host.R
import com.netease.intelligent.host.util.QRCodeAdapter
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.presenter.entry.Product
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ScanClickListener(private val activity: DemoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val api = Hub.api(QRCodeApi::class) as QRCodeApi
        api.scan(activity) { event ->
            if (event.code == QRCodeApi.ScanQRCodeEvent.RESULT_SUCCESS) {
                val qrCode = event.result
                if (qrCode != null) {
                    // Errors from the product fetch or from the consumer go to L::exception.
                    ProductPresenter.getProductList()
                        .subscribeOn(Schedulers.io())
                        .subscribe(Consumer<List<Product>> { list ->
                            val result =
                                QRCodeAdapter.handleQRCode(activity, qrCode, list)
                            if (result == BaseEntry.CODE_OK) {
                            } else if (result == BaseEntry.CODE_UNKNOW_API) {
                                activity.runOnUiThread {
                                    FlyDialog.build(activity)
                                        .setMessage(message = "无法识别二维码")
                                        .setPositiveButton(R.string.i_see)
                                        .show()
                                }
                            }
                        }, L::exception)
                }
            }
        }
    }
}
