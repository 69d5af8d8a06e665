package com.netease.intelligent.hybrid.base.products

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import android.view.Surface

import androidx.fragment.app.FragmentActivity

import code.solution.base.BaseApplication

import com.jni.AOADeviceHandle.AOADeviceFirmInfo
import com.netease.intelligent.base.util.PermissionUtil
import com.netease.intelligent.base.util.PermissionsDialogs
import com.netease.intelligent.base.util.WifiHelper
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.bhr.logicrelated.CameraManager
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.hybrid.flutter.plugin.bhr.BHRCamera
import com.netease.intelligent.kernel.store.entry.Equip

import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.runOnUiThread

class BHRAdapter(
    adapterType: AdapterType,
    context: Context,
    webView: JSBridgeWebView?,
    private val equip: Equip
) :
    BaseBridgeAdapter(adapterType, context, webView) {

    /**
     * Set by the latest /status request; while true, every frame pushes a status string to the
     * stored status callback.
     */
    private var enableStatusCallback = false

    /**
     * The callback and result from the latest /status request, reused for every frame rather than
     * answered once.
     */
    private var statusCallback: String? = null
    private var statusFlutterResult: MethodChannel.Result? = null

    /**
     * The latest /snAndFireware request; if no frame has arrived yet, the first frame answers it.
     */
    private var snCallback: String? = null
    private var snFlutterResult: MethodChannel.Result? = null

    /**
     * Stays false until the first frame arrives, and the frame listener is the only place that
     * sets it to true.
     */
    private var isOnline = false

    /**
     * Volatile because close() writes it while the listener reads it both on its own thread and
     * again on the UI thread.
     */
    @Volatile
    private var isClose = false

    override fun getHost() = HOST

    /**
     * The camera is initialised before the frame listener is attached. mWifiHelper is created
     * here, so disConnect does nothing if start was never called.
     */
    override fun start() {
        mWifiHelper = WifiHelper()
        CameraManager.getInstance().initCamera(BaseApplication.getContext())
        CameraManager.getInstance().setOnAcceptBitmapListener(onAcceptBitmap)
        CameraManager.getInstance().setOnNeedMoveListener(null, 2, 70, 0, 1)
    }

    /**
     * isClose is set first so frames already queued for the UI thread return early. Only after
     * that are the bitmap and surface they would use recycled and released.
     */
    override fun close() {
        isClose = true
        CameraManager.getInstance().closeCamera()
        onAcceptBitmap = null
        CameraManager.getInstance().setOnAcceptBitmapListener(null)
        bitmap?.recycle()
        lastSurface?.release()

        disConnect()
    }

    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val uri = Uri.parse(action)
        if (uri.scheme == "nitbridge" && uri.host == "bhr") {
            val mContext = mContext
            val callback = uri.getQueryParameter("callback")
            val data = mutableMapOf<String, Any?>()
            when (uri.path) {
                STATUS -> {
                    // A missing value, or any text other than "true" in any case, turns status
                    // pushes off.
                    enableStatusCallback = uri.getQueryParameter("enable")?.toBoolean() ?: false
                    statusCallback = callback
                    statusFlutterResult = flutterResult
                }
                TAKE_PHOTO -> {
                    // Photos go under the cache directory in BHR/<equip id>; mkdirs has no effect
                    // when the folder already exists.
                    val PATH = "${mContext?.cacheDir}/BHR/${equip.id}"
                    val file = File(PATH)
                    file.mkdirs()
                    // With no frame received yet there is nothing to save, and no reply is sent.
                    bitmap?.let { bmp ->
                        val createFile = PATH + "/IMG_" + sdf.format(Date()) + ".jpg"
                        // Preview frames are rotated by +90°, undo it for the saved photo
                        val matrix = Matrix()
                        matrix.postRotate(-90f)
                        // Rotates a new copy, so the cached frame is left intact. Every outcome
                        // below recycles this copy.
                        val rotateBmp = Bitmap.createBitmap(
                            bmp,
                            0,
                            0,
                            bmp.width,
                            bmp.height,
                            matrix,
                            true
                        )
                        // The storage dialog and permission request need a FragmentActivity; with
                        // any other context nothing is saved and no reply is sent.
                        if (mContext is FragmentActivity) {
                            PermissionsDialogs.showStorageTips(mContext) {
                                PermissionUtil.requestPermission(
                                    mContext,
                                    arrayOf(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                    ),
                                    {
                                        CameraManager.getInstance()
                                            .takePhoto(
                                                rotateBmp,
                                                createFile,
                                                object : CameraManager.OnTakePhotoOrRecoderListener {
                                                    override fun onTakePhotoOrRecoderListener(
                                                        b: Boolean,
                                                        s: String?,
                                                        state: Int
                                                    ) {
                                                        // Replies with code 0 only when the listener reports
                                                        // success with state 1; otherwise no reply is sent.
                                                        if (b && state == 1) call(
                                                            callback,
                                                            0,
                                                            data,
                                                            flutterResult
                                                        )
                                                        rotateBmp.recycle()
                                                    }
                                                })

                                    },
                                    {
                                        // Permission refused: replies with code -999.
                                        call(callback, -999, data, flutterResult)
                                        rotateBmp.recycle()
                                    })
                            }
                        }
                    }
                }
                // Replies with the Flutter texture id, which is null when BHRCamera has no surface
                // yet.
                INIT_CAMERA -> {
                    val bhrCameraSurface = BHRCamera.BHRCameraSurface
                    data["textureId"] = bhrCameraSurface?.id()
                    call(callback, 0, data, flutterResult)
                }
                // Before the first frame, this only stores the request. The frame listener answers
                // it later through snCallback.
                SN_AND_FIREWARE -> {
                    snCallback = callback
                    snFlutterResult = flutterResult
                    // Once the first frame has passed, firmware info is read again for this request.
                    if (isOnline) {
                        CameraManager.getInstance()
                            .acceptFwInfo { b, mAOADeviceFirmInfo ->
                                if (b) {
                                    callbackFirmInfo(callback, mAOADeviceFirmInfo, flutterResult)
                                }
                            }
                    }
                }
            }
            return true
        }
        return false
    }

    // Leaves the Wi-Fi only when it is connected to this device's own hotspot
    private fun disConnect() {
        // Example: serial "ABCD1234XY" takes characters 4 to 7 inclusive, "1234", so it only
        // disconnects from SSID "NIT-Cleanser-1234". Quotes are stripped from the current SSID
        // before the comparison.
        equip.sn?.let {
            if (it.length >= 8) {
                if (mWifiHelper?.connectionSsid
                        ?.replace("\"", "")
                    == "NIT-Cleanser-${it.substring(IntRange(4, 7))}"
                ) {
                    mWifiHelper?.disConnect()
                }
            }
        }
    }

    /**
     * Latest rotated frame, replaced on every frame and read by /takePhoto.
     */
    private var bitmap: Bitmap? = null
    private var lastSurface: Surface? = null
    /**
     * A fixed locale keeps the digits in file names the same on every device; names are unique
     * only to the second.
     */
    private val sdf = SimpleDateFormat(
        "yyyyMMdd_HHmmss",
        Locale.CHINA
    )
    /**
     * Runs for each frame from the camera. The frame is dropped once the adapter is closed or its
     * activity is finishing or destroyed.
     */
    private var onAcceptBitmap: CameraManager.OnAcceptBitmapListener? = CameraManager.OnAcceptBitmapListener { mBitmap ->
        if (isClose) return@OnAcceptBitmapListener
        if (mContext is Activity
            && ((mContext as Activity).isFinishing
                    || (mContext as Activity).isDestroyed)
        ) return@OnAcceptBitmapListener
        mContext?.runOnUiThread {
            // Checked again because close() may run between posting this block and its execution.
            if (isClose) return@runOnUiThread
            if (enableStatusCallback) {
                CameraManager.getInstance().deviceCameraData?.let {
                    val data = mapOf(
                        "s" to "${it.electricity},${it.charging},${it.mode},${it.motor_level},${it.is_timeoutpoweroff},${it.needmove},${it.notice}"
                    )
                    call(statusCallback, 0, data, statusFlutterResult)
                }
            }

            // On the first frame only, firmware info is fetched to answer any /snAndFireware
            // request that arrived earlier.
            if (!isOnline) {
                CameraManager.getInstance()
                    .acceptFwInfo { b, mAOADeviceFirmInfo ->
                        if (b) {
                            callbackFirmInfo(snCallback, mAOADeviceFirmInfo, snFlutterResult)
                        }
                    }
                isOnline = true
            }
            val bhrCameraSurface = BHRCamera.BHRCameraSurface
            bhrCameraSurface?.let { instance ->
                val mBitmapWidth = mBitmap.width
                val mBitmapHeight = mBitmap.height
                val matrix = Matrix()
                // A 90° turn swaps the sides, yet the buffer and rect keep the original size, so
                // drawBitmap scales the image. For example, a 640×480 frame becomes 480×640 and is
                // stretched into a 640×480 rect.
                matrix.postRotate(90f)
                val tempBmp = Bitmap.createBitmap(
                    mBitmap,
                    0,
                    0,
                    mBitmapWidth,
                    mBitmapHeight,
                    matrix,
                    true
                )
                val rect = Rect(0, 0, mBitmapWidth, mBitmapHeight)
                bitmap = tempBmp
                val surfaceWidth = mBitmapWidth
                val surfaceHeight = mBitmapHeight
                val surfaceTexture = instance.surfaceTexture()
                surfaceTexture.setDefaultBufferSize(surfaceWidth, surfaceHeight)
                // A new Surface is made for every frame and the previous one released. The last
                // one is kept so close() can release it.
                lastSurface?.release()
                val surface = Surface(instance.surfaceTexture())
                val canvas = surface.lockCanvas(rect)
                canvas?.drawBitmap(tempBmp, null, rect, null)
                surface.unlockCanvasAndPost(canvas)
                // The source frame is recycled after drawing; only the rotated copy stays in
                // bitmap.
                mBitmap.recycle()
                lastSurface = surface
            }
        }
    }

    /**
     * Replies with code 0 and the device serial and firmware version under "deviceSN" and
     * "firmwareRevision".
     */
    private fun callbackFirmInfo(
        callback: String?,
        firmInfo: AOADeviceFirmInfo,
        flutterResult: MethodChannel.Result?
    ) {
        val data = mutableMapOf<String, Any>()
        data["deviceSN"] = firmInfo.sn
        data["firmwareRevision"] = firmInfo.fwVersion
        call(callback, 0, data, flutterResult)
    }

    private var mWifiHelper: WifiHelper? = null

    /**
     * The path constants include the leading slash because they are compared against Uri.path.
     */
    companion object {
        private const val HOST = "bhr"
        const val STATUS = "/status"
        const val TAKE_PHOTO = "/takePhoto"
        const val INIT_CAMERA = "/initCamera"
        const val SN_AND_FIREWARE = "/snAndFireware"
    }
}
