package com.netease.intelligent.hybrid.base

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.hybrid.equip.WebEquipActivity
import com.netease.intelligent.hybrid.flutter.FlutterContainerActivity
import io.flutter.plugin.common.MethodChannel

/**
 * 设备相关能力
 * */

class DeviceAdapter(adapterType: AdapterType, context: Context, webView: JSBridgeWebView?) :
    BaseBridgeAdapter(adapterType, context, webView) {

    companion object {
        private const val HOST = "device"
        private const val ROTATE = "/rotate"
        private const val ENABLE_SCREEN_LOCK = "/enableScreenLock"
    }

    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val uri = Uri.parse(action)
        if (uri.scheme != "nitbridge" || uri.host != HOST) {
            return false
        }
        val callback = uri.getQueryParameter("callback")
        val output = mutableMapOf<String, Any?>()
        // A local copy of mContext can be smart-cast to Activity in the rotate branch, where a
        // property may not be.
        val context = mContext
        when (uri.path) {
            ENABLE_SCREEN_LOCK -> {
                // The enable parameter is required (-2 without it). toBoolean gives true only for
                // "true" in any case, and false for any other value.
                val enable = uri.getQueryParameter("enable")?.toBoolean() ?: return true.also { call(callback, -2, null, null) }
                // Only these two activity types can change keep-screen-on, and they receive
                // !enable, so enable=true asks them not to keep the screen on. For any other
                // activity, enable is reported as false, but success is still true.
                val result = when (val ac = activity) {
                    is WebEquipActivity -> ac.keepScreenOn(!enable)
                    is FlutterContainerActivity -> ac.keepScreenOn(!enable)
                    else -> false
                }
                output["enable"] = result
                output["success"] = true
                call(callback, 0, output, null)
            }
            ROTATE -> {
                // A missing or non-numeric value falls back to 1 (portrait); for example, "abc"
                // gives null, which becomes 1.
                val orientation = uri.getQueryParameter("orientation")?.toIntOrNull() ?: 1
                // If the context is not an Activity, nothing rotates, but the callback still
                // reports code 0 with the orientation.
                if (context is Activity) {
                    // 1: portrait, 2: reverse portrait, 3: landscape, 4: reverse landscape
                    context.requestedOrientation = when (orientation) {
                        1 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        2 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        3 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        4 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
                // The echoed value is the parsed number, not the applied constant: orientation=7
                // sets portrait but reports 7.
                output["orientation"] = orientation
                call(callback, 0, output, flutterResult)
            }
        }

        // Unmatched paths also end here with true and no callback.
        return true
    }

    override fun start() {
    }

    override fun close() {
    }

    override fun getHost(): String {
        return HOST
    }


}
