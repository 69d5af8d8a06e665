/*
 * Round-trips a QR code through the QRCode component. The API draws a bitmap for a text, and frame
 * paints that bitmap into a camera preview buffer. The scanner activity that api.scan starts is
 * fed that buffer through the shadow camera. A blank frame must leave the scanner open. The frame
 * with the code must finish it with RESULT_OK. Handing that result back to the caller must deliver
 * a success event with the original text.
 */
package com.netease.intelligent.qrcode

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.activity.RestoreFactoryActivity
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.components.qrcode.QRCode
import com.netease.intelligent.components.qrcode.QRCodeApi
import com.netease.intelligent.hub.Hub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class QRCodeScanTest {

    /** A camera preview frame (NV21) showing the code on white; its transparent pixels are white. */
    private fun frame(code: Bitmap, width: Int, height: Int): ByteArray {
        // NV21 holds width*height luma bytes, followed by half as many interleaved chroma bytes,
        // hence the 3/2. Luma starts white (255) and chroma at the neutral 128, so only brightness
        // carries the code. For 640x480 that is 460800 bytes, of which the first 307200 are luma.
        val frame = ByteArray(width * height * 3 / 2) { if (it < width * height) 255.toByte() else 128.toByte() }
        // Centres the code; a 240-pixel code in a 640x480 preview starts at left 200 and top 120.
        val left = (width - code.width) / 2
        val top = (height - code.height) / 2
        for (y in 0 until code.height) for (x in 0 until code.width) {
            val c = code.getPixel(x, y)
            // Pixels with alpha below 128 count as white background; other pixels use the mean of
            // red, green and blue as their brightness.
            val luma = if (Color.alpha(c) < 128) 255 else (Color.red(c) + Color.green(c) + Color.blue(c)) / 3
            frame[(top + y) * width + left + x] = luma.toByte()
        }
        return frame
    }

    @Test
    fun scanGivesTheTextOfTheCodeThatCreateBitmapMade() {
        // Installs the component only when it is missing, as it may already be installed.
        if (!Hub.isInstalled(QRCode::class)) Hub.install(QRCode::class)
        val api = Hub.api(QRCodeApi::class)
        val text = "https://example.com/equip/bind?sn=SN-1"
        val code = api.createBitmap(text, 240, 240)!!

        val caller = Robolectric.buildActivity(RestoreFactoryActivity::class.java).setup().get()
        var event: QRCodeApi.ScanQRCodeEvent? = null
        // scan starts the scanner for a result; the lambda keeps the event delivered once that
        // result returns.
        api.scan(caller) { event = it }
        val request = shadowOf(caller).nextStartedActivityForResult
        // Granted before the scanner is built, so it can open the camera during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(QRCodeScanActivity::class.java, request.intent).setup().get()
        val camera = scanner.camera!!
        val size = camera.parameters.previewSize

        // A frame without a code keeps the scanner open; the one with the code closes it.
        shadowOf(camera).invokePreviewCallback(frame(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), size.width, size.height))
        assertFalse(scanner.isFinishing)
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height))
        assertTrue(scanner.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)

        // The scanner's result is handed to the caller by hand, which is what runs the scan
        // callback.
        shadowOf(caller).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertEquals(QRCodeApi.ScanQRCodeEvent.RESULT_SUCCESS, event!!.code)
        assertEquals(text, event!!.result)
    }
}
