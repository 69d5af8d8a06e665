/*
 * The camera opens only after the camera permission is granted on each resume, and it is released
 * in onPause. The preview starts once both the camera and the surface exist, whichever comes
 * second. One shared reader decodes every frame.
 */
package com.netease.intelligent.qrcode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView

import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.qrcode.camera.open.CameraFacing

/**
 * Scans a QR code with the camera: each preview frame (NV21, its luminance first) goes to ZXing
 * until one decodes; the text comes back as RESULT_OK with Intent.data. Back gives RESULT_CANCELED.
 */
class QRCodeScanActivity : BaseActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {

    var camera: Camera? = null
        private set
    /**
     * Kept so that a camera opened after the surface exists can still start its preview.
     */
    private var holder: SurfaceHolder? = null
    private val reader = QRCodeReader()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preview = SurfaceView(this)
        setContentView(preview)
        preview.holder.addCallback(this)
    }

    override fun onResume() {
        super.onResume()
        // Asked on every resume because onPause releases the camera; the success callback opens it
        // again.
        requestPermissionIfNotExist(arrayOf(Manifest.permission.CAMERA), null)
    }

    override fun requestPermissionSuccessBack(callBackParams: Any?) {
        // Skips opening when a camera is already held or the activity is closing.
        if (camera != null || isFinishing) return
        camera = Camera.open(cameraId(CameraFacing.BACK)).apply {
            setPreviewCallback(this@QRCodeScanActivity)
        }
        // If the surface is not created yet, surfaceCreated starts the preview instead.
        holder?.let { startPreview(it) }
    }

    override fun requestPermissionFailBack(action: Array<out String>?) {
        super.requestPermissionFailBack(action)
        finish()
    }

    override fun onPause() {
        super.onPause()
        camera?.run {
            // The callback is cleared before release so that no frame is delivered for a released
            // camera.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        this.holder = holder
        startPreview(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        this.holder = null
    }

    private fun startPreview(holder: SurfaceHolder) {
        camera?.run {
            // Rotates only the shown preview by 90 degrees for portrait; the frames passed to
            // onPreviewFrame keep the sensor's orientation.
            setDisplayOrientation(90)
            setPreviewDisplay(holder)
            startPreview()
        }
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera) {
        if (data == null || isFinishing) return
        // The size comes from the camera's current parameters so that width and height match the
        // frame buffer.
        val size = camera.parameters.previewSize
        val text = decode(data, size.width, size.height) ?: return
        setResult(Activity.RESULT_OK, Intent().setData(Uri.parse(text)))
        finish()
    }

    /** The text of the QR code in the frame, or null when none is found. */
    private fun decode(data: ByteArray, width: Int, height: Int): String? {
        // The crop covers the whole frame from (0,0), and the final false means the image is not
        // mirrored.
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        return try {
            reader.decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        } finally {
            // Reset after every attempt, whether it succeeded or not, so that the reused reader
            // starts fresh on the next frame.
            reader.reset()
        }
    }

    private fun cameraId(facing: CameraFacing): Int {
        val info = Camera.CameraInfo()
        val wanted = if (facing == CameraFacing.BACK) Camera.CameraInfo.CAMERA_FACING_BACK else Camera.CameraInfo.CAMERA_FACING_FRONT
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == wanted) return id
        }
        // Falls back to camera 0 when no camera faces the wanted way.
        return 0
    }
}
