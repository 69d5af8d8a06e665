/*
 * QR code API: createBitmap renders content into a nullable Bitmap, by default 480 by 480, UTF-8,
 * error correction L, no margin, black on transparent; scan passes a ScanQRCodeEvent to its
 * callback.
 */
package com.netease.intelligent.components.qrcode

import android.graphics.Bitmap
import android.graphics.Color
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.components.ComponentApi

interface QRCodeApi : ComponentApi {

    @Throws(OutOfMemoryError::class)
    fun createBitmap(content: String, width: Int = 480, height: Int = 480, characterSet: String = "UTF-8", errorCorrection: String = "L", margin: Int = 0, colorPositive: Int = Color.BLACK, colorNegative: Int = Color.TRANSPARENT): Bitmap?

    fun scan(activity: BaseActivity, resultCallback: (qrEvent: ScanQRCodeEvent) -> Unit)

    /**
     * Compare code with the companion constants: RESULT_SUCCESS is 0 and RESULT_USER_CANCEL is -1.
     */
    class ScanQRCodeEvent(val code: Int, val result: String) {
        companion object {
            val RESULT_USER_CANCEL = -1
            val RESULT_SUCCESS = 0
        }
    }

}
