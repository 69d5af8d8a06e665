/*
 * Bridge adapter that answers permission queries from a web or Flutter page. handle accepts only
 * nitbridge URIs whose host is permission and picks a branch by path. Each branch reports a map to
 * the callback named in the query, through the base class's call with code 0. The gallery and
 * camera branches first show a tips dialog, then request the permissions and report success true
 * or false. The notification branches open the settings or report whether notifications are
 * enabled.
 */
package com.netease.intelligent.hybrid.base

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.netease.intelligent.base.util.PermissionUtil
import com.netease.intelligent.base.util.PermissionsDialogs
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import io.flutter.plugin.common.MethodChannel

/**
 * 权限申请
 */
class PermissionAdapter(adapterType: AdapterType, context: Context, webView: JSBridgeWebView?) :
    BaseBridgeAdapter(adapterType, context, webView) {

    override fun start() {
    }

    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val uri = Uri.parse(action)
        if (uri.scheme != "nitbridge" || uri.host != HOST) {
            return false
        }
        val callback = uri.getQueryParameter("callback")
        // Copied to a local so the is FragmentActivity checks below can smart-cast it.
        val mContext = mContext
        when (uri.path) {
            // When the context is not a FragmentActivity, nothing is requested and no callback is
            // sent.
            GALLERY -> if (mContext is FragmentActivity) {
                PermissionsDialogs.showStorageTips(mContext) {
                    // Requests read and write storage together; the first lambda reports success
                    // true, the trailing one reports false.
                    PermissionUtil.requestPermission(
                        mContext,
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        ),
                        {
                            val values: MutableMap<String, Any?> = HashMap()
                            values["success"] = true
                            call(callback, 0, values, flutterResult)
                        }
                    ) {
                        val values: MutableMap<String, Any?> = HashMap()
                        values["success"] = false
                        call(callback, 0, values, flutterResult)
                    }
                }
            }
            CAMERA -> if (mContext is FragmentActivity) {
                PermissionsDialogs.showCameraTips(mContext) {
                    PermissionUtil.requestPermission(
                        mContext,
                        arrayOf(Manifest.permission.CAMERA),
                        {
                            val values: MutableMap<String, Any?> = HashMap()
                            values["success"] = true
                            call(callback, 0, values, flutterResult)
                        }
                    ) {
                        val values: MutableMap<String, Any?> = HashMap()
                        values["success"] = false
                        call(callback, 0, values, flutterResult)
                    }
                }
            }
            // Opens notification settings and reports r true at once, without waiting for the
            // user's choice.
            REQUEST_NOTIFICATION -> {
                PermissionUtil.showNotifySetting()
                val values: MutableMap<String, Any?> = HashMap()
                values["r"] = true
                call(callback, 0, values, flutterResult)
            }
            NOTIFICATION -> {
                val values: MutableMap<String, Any?> = HashMap()
                // Reports the current notification state under key r, unlike the success key used
                // by the permission branches.
                values["r"] = PermissionUtil.isNotificationEnabled()
                call(callback, 0, values, flutterResult)
            }
        }
        return true
    }

    override fun close() {
    }

    override fun getHost(): String {
        return HOST
    }

    /**
     * Path constants are matched exactly against uri.path, leading slash included.
     */
    companion object {
        private const val HOST = "permission"
        private const val CAMERA = "/camera"
        private const val GALLERY = "/gallery"
        private const val NOTIFICATION = "/notificationCanUse"
        private const val REQUEST_NOTIFICATION = "/notificationRequestPermission"
    }
}
