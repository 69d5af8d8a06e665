/*
 * Runs a WebView file pick in its own activity. The caller fills the companion's static fields
 * with the accept types, the capture flag and one of the two result callbacks, then starts this
 * activity. Once camera and storage permission are granted, it launches either a capture chooser
 * or a content chooser that also offers capture intents; a denied permission becomes a cancelled
 * result. onActivityResult passes the picked or captured Uri to whichever callback is set, clears
 * that callback and finishes. mCapturedImageURI records where the camera was told to write its
 * photo and is saved across recreation.
 */
package com.netease.intelligent.base.widget.webview

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import code.solution.base.BaseApplication
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.FileManager
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.base.util.PermissionsDialogs
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.UtilException
import java.util.Locale

class FileChooserProxyActivity : BaseActivity() {

    companion object {
        private val IMAGE_MIME_TYPE = "image/*"
        private val VIDEO_MIME_TYPE = "video/*"
        private val AUDIO_MIME_TYPE = "audio/*"

        /**
         * Request code shared by every chooser this activity starts; onActivityResult acts only on
         * results that carry it.
         */
        val REQUEST_SELECT_FILE = 100

        /**
         * Single-Uri callback; it is set to null once answered, so a later result cannot reply to
         * it a second time.
         */
        var filePathCallback: ValueCallback<Uri>? = null

        var fileChooserParams: WebChromeClient.FileChooserParams? = null
        /**
         * Multi-Uri callback; when it is set, onActivityResult answers it instead of
         * filePathCallback.
         */
        var filePathCallbackL: ValueCallback<Array<Uri>>? = null
        /**
         * MIME types the page accepts. Only a one-element array equal to one of the three wildcard
         * constants selects a specific capture intent; any other content falls back to the generic
         * chooser.
         */
        var acceptType: Array<String> = emptyArray()
        /**
         * When true and acceptType holds a single matching wildcard, a capture app is offered on
         * its own instead of a content picker.
         */
        var capture: Boolean = false
    }

    /**
     * Output Uri handed to the camera; it becomes the result when the camera returns no Uri of its
     * own.
     */
    private var mCapturedImageURI: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading back the Uri stored in onSaveInstanceState lets a recreated activity still
        // report the photo the camera wrote.
        mCapturedImageURI = savedInstanceState?.getParcelable("mCapturedImageURI")
        // Nothing is launched until camera and storage permission are settled. Both outcomes come
        // back through the overrides below. A restored capture Uri means a pick is already under
        // way and its result comes to onActivityResult, so nothing is launched again.
        if (mCapturedImageURI == null) PermissionsDialogs.showCameraStorageTips(this, {
            requestPermissionIfNotExist(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), null)
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The activity can be destroyed while the camera runs, and without this the photo's Uri
        // would be lost.
        outState.putParcelable("mCapturedImageURI", mCapturedImageURI)
    }

    override fun requestPermissionSuccessBack(callBackParams: Any?) {
        super.requestPermissionSuccessBack(callBackParams)
        try {
            if (capture && acceptType.size == 1) {
                when (acceptType[0]) {
                    IMAGE_MIME_TYPE -> {
                        startActivityForResult(Intent.createChooser(createImageCaptureIntent(), "请选择"), REQUEST_SELECT_FILE)
                        return
                    }
                    VIDEO_MIME_TYPE -> {
                        startActivityForResult(Intent.createChooser(createVideoCaptureIntent(), "请选择"), REQUEST_SELECT_FILE)
                        return
                    }
                    AUDIO_MIME_TYPE -> {
                        startActivityForResult(Intent.createChooser(createAudioCaptureIntent(), "请选择"), REQUEST_SELECT_FILE)
                        return
                    }
                }
            }

            val i = Intent()
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                i.action = Intent.ACTION_GET_CONTENT
            } else {
                i.action = Intent.ACTION_GET_CONTENT
                i.addCategory(Intent.CATEGORY_OPENABLE)
            }

            if (acceptType.size == 1 && !TextUtils.isEmpty(acceptType[0])) {
                i.type = acceptType[0].lowercase(Locale.getDefault())
            } else {
                i.type = "*/*"
            }

            val f = Intent.createChooser(i, "请选择")
            // Capture apps are listed next to the content pickers in the chooser, so the user can
            // create a new file instead of picking one.
            f.putExtra(Intent.EXTRA_INITIAL_INTENTS, createExtraIntent())
            startActivityForResult(f, REQUEST_SELECT_FILE)
        } catch (e: ActivityNotFoundException) {
            // Both callbacks are answered and cleared because either one may be the one that is
            // set.
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
            // The page is told that nothing was chosen, so its file input does not wait forever.
            filePathCallbackL?.onReceiveValue(null)
            filePathCallbackL = null
            UIUtils.showToast(this, "文件打开失败")
            L.exception(e)
            finish()
        }
    }

    override fun requestPermissionFailBack(action: Array<out String>?) {
        super.requestPermissionFailBack(action)
        // A denied permission is reported as a cancel, so the page's callback receives null.
        onActivityResult(REQUEST_SELECT_FILE, Activity.RESULT_CANCELED, null)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SELECT_FILE) {
            // If both callbacks are set, only the multi-Uri one is answered.
            if (filePathCallbackL != null) {
                onActivityResultAboveL(resultCode, data)
            } else if (filePathCallback != null) {
                var results: Uri? = null
                // Any result other than RESULT_OK answers null. A picker returns its Uri in
                // data.data; when the data is absent, the saved capture Uri is used.
                if (resultCode == Activity.RESULT_OK) {
                    results = data?.data ?: mCapturedImageURI
                    if (results == null) {
                        results = mCapturedImageURI
                    }
                }
                filePathCallback!!.onReceiveValue(results)
                filePathCallback = null
            }
        }
        // Finishes for every request code, so the proxy never outlives one pick.
        finish()
    }

    private fun onActivityResultAboveL(resultCode: Int, data: Intent?) {
        // The answer is built only on Lollipop or later, the level this array callback belongs to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    results = arrayOf(mCapturedImageURI!!)
                } else {
                    val dataString = data.dataString
                    val clipData = data.clipData

                    // A multiple selection arrives as ClipData and is checked before the single
                    // data string; a ClipData of 3 items gives a 3-element array in item order.
                    if (clipData != null) {
                        results = Array(clipData.itemCount) {
                            val item = clipData.getItemAt(it)
                            item.uri
                        }
                    } else if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    } else {
                        // If the data Intent has neither ClipData nor a data string, the capture
                        // Uri is used.
                        results = arrayOf(mCapturedImageURI!!)
                    }
                }
            }
            if (results != null) {
                for (uri in results) {
                    try {
                        // Read access to each Uri is granted to the package that
                        // MiscUtils.getApplicationId names; a UtilException is logged and the loop
                        // moves on to the next Uri.
                        grantUriPermission(MiscUtils.getApplicationId(this), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    } catch (e: UtilException) {
                        L.exception(e)
                    }
                }
            }
            // results is null on cancel, which the page receives as no selection.
            filePathCallbackL!!.onReceiveValue(results)
            filePathCallbackL = null
        }
    }

    /**
     * A single wildcard type yields only its matching capture intent. Any other list, including an
     * empty one or a specific type such as image/png, yields all three.
     */
    private fun createExtraIntent(): Array<Parcelable> {
        if (acceptType.size == 1) {
            when (acceptType[0]) {
                IMAGE_MIME_TYPE -> return arrayOf<Parcelable>(createImageCaptureIntent())
                VIDEO_MIME_TYPE -> return arrayOf<Parcelable>(createVideoCaptureIntent())
                AUDIO_MIME_TYPE -> return arrayOf<Parcelable>(createAudioCaptureIntent())
            }
        }
        return arrayOf<Parcelable>(createImageCaptureIntent(), createVideoCaptureIntent(), createAudioCaptureIntent())
    }

    private fun createAudioCaptureIntent(): Intent {
        return Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
    }

    private fun createVideoCaptureIntent(): Intent {
        return Intent(MediaStore.ACTION_VIDEO_CAPTURE)
    }

    /**
     * Each call creates a new IMG_<millis>.jpg name and overwrites mCapturedImageURI, so the Uri
     * reported later belongs to the last image intent built.
     */
    private fun createImageCaptureIntent(): Intent {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val context: Context = BaseApplication.getContext()
        mCapturedImageURI = FileManager.getImageFileUri(context, MiscUtils.getApplicationId(BaseApplication.getContext()), "IMG_" + System.currentTimeMillis() + ".jpg")
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI)
        return takePictureIntent
    }
}
