/*
 * Shows an explanatory dialog before a permission-dependent action, or skips it when the needed
 * permissions are already granted. Each public method checks one group of runtime permissions
 * through ContextCompat (camera, storage, location or microphone) and either runs the callback at
 * once or passes an icon, a message and the callback to showDialog. The dialog calls the callback
 * only from its button, so the caller's own request logic runs after the user confirms. The
 * callback itself requests nothing here; that is up to the caller.
 */
package com.netease.intelligent.base.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.netease.intelligent.base.R

object PermissionsDialogs{

    /**
     * No permission is checked here, so this dialog is shown every time.
     */
    fun showMsgTips(context: Context, onRequest: () -> Unit) {
        showDialog(context, R.drawable.img_msg, R.string.permission_dialog_msg, onRequest)
    }

    fun showCameraTips(context: Context, onRequest: () -> Unit) {
        // The same rule as the other methods written the other way round: the dialog appears only
        // while CAMERA is not granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            showDialog(context, R.drawable.img_camera, R.string.permission_dialog_camera, onRequest)
        else
            onRequest.invoke()
    }

    fun showStorageTips(context: Context, onRequest: () -> Unit) {
        // Both read and write storage must be granted to skip the dialog; either one missing shows
        // it.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        )
            onRequest.invoke()
        else
            showDialog(context, R.drawable.img_storage, R.string.permission_dialog_store, onRequest)
    }

    fun showCameraStorageTips(context: Context, onRequest: () -> Unit) {
        // All three of camera, read and write storage must be granted; e.g. camera granted but
        // write denied still shows the dialog.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        )
            onRequest.invoke()
        else
            showDialog(context, R.drawable.img_camera, R.string.permission_dialog_camera_store, onRequest)
    }

    fun showLocStatusTips(context: Context, onRequest: () -> Unit) {
        // Both coarse and fine location are required, so a user who granted only coarse location
        // still sees the dialog.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        )
            onRequest.invoke()
        else
            showDialog(context, R.drawable.img_loc, R.string.permission_dialog_loc_status, onRequest)
    }

    fun showLocWifiTips(context: Context, onOK: () -> Unit) {
        // The same location check as the other location methods; only the message differs.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        )
            onOK.invoke()
        else
            showDialog(context, R.drawable.img_loc, R.string.permission_dialog_loc_wifi, onOK)
    }

    fun showLocBleTips(context: Context, onRequest: () -> Unit) {
        // The location check is repeated here for the Bluetooth message.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        )
            onRequest.invoke()
        else
            showDialog(context, R.drawable.img_loc, R.string.permission_dialog_loc_ble, onRequest)
    }

    fun showLocWeatherTips(context: Context, onRequest: () -> Unit) {
        // The location check is repeated here for the weather message.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        )
            onRequest.invoke()
        else
            showDialog(context, R.drawable.img_loc, R.string.permission_dialog_loc_weather, onRequest)
    }

    fun showMicTips(context: Context, onRequest: () -> Unit) {
        // Only RECORD_AUDIO is checked.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            onRequest.invoke()
        else
            showDialog(context, R.drawable.img_mic, R.string.permission_dialog_mic, onRequest)
    }

    private fun showDialog(
        context: Context, @DrawableRes drawableRes: Int,
        @StringRes strRes: Int, onRequest: () -> Unit
    ) {
        // Inflated with no parent, so the root's layout_* attributes are not applied; the
        // AlertDialog hosts the view.
        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_permissions, null, false)
        // The dialog is built before the click listener is set so the listener can dismiss it.
        val dialog = AlertDialog.Builder(context).setView(inflate).create()
        val iv = inflate.findViewById<ImageView>(R.id.iv)
        val tv = inflate.findViewById<TextView>(R.id.tv)
        val btn = inflate.findViewById<TextView>(R.id.btn)
        iv.setImageResource(drawableRes)
        tv.setText(strRes)
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Dismissing first and then running the callback; closing the dialog with back or
                // by touching outside dismisses it without calling onRequest.
                dialog.dismiss()
                onRequest.invoke()
            }
        })
        dialog.show()
    }
}
