/*
 * Starts the camera, gallery picker and crop activities for a result, and blurs bitmaps with
 * RenderScript. The camera and crop calls first create a timestamped file URI and store it in a
 * shared field, then launch the intent with a request code. The caller's onActivityResult matches
 * that code and reads the stored field. Each new launch overwrites that field. If the URI cannot
 * be created, the field is null and nothing is launched.
 */
package com.netease.intelligent.base.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

import com.netease.intelligent.base.util.ciphers.BuildUtil

object ImageUtils {

    /**
     * Set by openCameraImage and read by the caller when the GET_IMAGE_BY_CAMERA result arrives;
     * null if the file URI could not be created.
     */
    var imageUriFromCamera: Uri? = null
    /**
     * Set by cropImage and read when the CROP_IMAGE result arrives; null if the file URI could not
     * be created.
     */
    var cropImageUri: Uri? = null

    /**
     * Request codes passed to startActivityForResult so the caller can tell the three results
     * apart.
     */
    val GET_IMAGE_BY_CAMERA = 5001
    val GET_IMAGE_FROM_PHONE = 5002
    val CROP_IMAGE = 5003

    fun openCameraImage(activity: Activity) {
        try {
            // The name is "Camera_IMG_" plus the current milliseconds, so captures made at
            // different times get different files.
            imageUriFromCamera = FileManager.getImageFileUri(
                activity,
                BuildUtil.getApplicationId(),
                "Camera_IMG_" + System.currentTimeMillis().toString() + ".jpg"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            imageUriFromCamera = null
            // Returning here skips the chooser, so the caller receives no result for this request.
            return
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera app writes the full image to this URI instead of returning it in the result
        // intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivityForResult(
            Intent.createChooser(intent, "请选择"),
            ImageUtils.GET_IMAGE_BY_CAMERA
        )
    }

    fun openLocalImage(activity: Activity) {
        val intent = Intent()
        intent.type = "image/*"

        intent.action = Intent.ACTION_GET_CONTENT
        activity.startActivityForResult(intent, GET_IMAGE_FROM_PHONE)
    }

    fun cropImage(
        activity: Activity,
        srcUri: Uri?,
        aspectX: Int,
        aspectY: Int,
        outputX: Int,
        outputY: Int
    ) {
        try {
            cropImageUri = FileManager.getImageFileUri(
                activity,
                BuildUtil.getApplicationId(),
                "Crop_IMG_" + System.currentTimeMillis().toString() + ".jpg"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            cropImageUri = null
            return
        }
        var intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(srcUri, "image/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra("crop", "true")
        // An extra is added only for values above zero, so passing 0 leaves that size or ratio to
        // the crop app.
        if (aspectX > 0) {
            intent.putExtra("aspectX", aspectX)
        }
        if (aspectY > 0) {
            intent.putExtra("aspectY", aspectY)
        }
        if (outputX > 0) {
            intent.putExtra("outputX", outputX)
        }
        if (outputY > 0) {
            intent.putExtra("outputY", outputY)
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri)
        // Every activity that can handle the crop intent gets read and write access to
        // cropImageUri before launch, because it writes its output there.
        val resInfoList = activity.packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        for (info in resInfoList) {
            activity.grantUriPermission(
                info.activityInfo.packageName, cropImageUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        // Asks for the result in the EXTRA_OUTPUT file rather than as a bitmap in the result
        // intent.
        intent.putExtra("return-data", false)
        activity.startActivityForResult(intent, ImageUtils.CROP_IMAGE)
    }

    /**
     * Blurs source in place: the output allocation is copied back into source, and the same Bitmap
     * object is returned. Each call creates a RenderScript context and destroys it at the end.
     */
    fun rsBlur(context: Context, source: Bitmap, radius: Int): Bitmap {
        val rs = RenderScript.create(context)
        val input = Allocation.createFromBitmap(rs, source)
        // The output has the same type as the input, including size and element, so copyTo(source)
        // fits exactly.
        val output = Allocation.createTyped(rs, input.type)
        val scriptIntrinsicBlur =
            ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        scriptIntrinsicBlur.setInput(input)
        // Set the blur radius
        scriptIntrinsicBlur.setRadius(radius.toFloat())
        // Start the ScriptIntrinisicBlur
        scriptIntrinsicBlur.forEach(output)
        // Copy the output to the blurred bitmap
        output.copyTo(source)
        rs.destroy()
        return source
    }
}
