/*
 * Launches the QR scan screen for a result and turns its outcome into a ScanQRCodeEvent handed to
 * the caller's callback.
 */
package com.netease.intelligent.qrcode

import android.app.Activity
import android.content.Intent

import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.components.qrcode.QRCodeApi

object QRCodeEntry : BaseEntry() {

    fun scan(activity: BaseActivity, resultCallback: (event: QRCodeApi.ScanQRCodeEvent) -> Unit) {
        startActivityForResult(activity, QRCodeScanActivity::class.java,
            object : ResultCallback {
                override fun onResult(resultCode: Int, data: Intent?) {
                    // Any result code other than RESULT_OK, failures included, is reported as a
                    // user cancel.
                    val code = if (resultCode == Activity.RESULT_OK) {
                        QRCodeApi.ScanQRCodeEvent.RESULT_SUCCESS
                    } else {
                        QRCodeApi.ScanQRCodeEvent.RESULT_USER_CANCEL
                    }
                    // With no returned Intent or no data Uri, the content is an empty string,
                    // never null.
                    val content = data?.data?.toString() ?: ""
                    resultCallback(QRCodeApi.ScanQRCodeEvent(code, content))
                }
            })
    }

}
