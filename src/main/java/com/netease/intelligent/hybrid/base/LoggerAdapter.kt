package com.netease.intelligent.hybrid.base

import android.content.Context
import android.net.Uri
import code.solution.base.BaseApplication
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.hybrid.flutter.FlutterContainerActivity
import io.flutter.plugin.common.MethodChannel

/**
 * 日志Adapter
 */

class LoggerAdapter(adapterType: AdapterType,
                    context: Context,
                    webView: JSBridgeWebView?) : BaseBridgeAdapter(adapterType, context, webView) {

    override fun getHost(): String = HOST

    override fun start() {
    }

    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val uri = Uri.parse(action)
        if (uri.scheme != "nitbridge" || uri.host != HOST) {
            return false
        }
        val callback = uri.getQueryParameter("callback")
        val backValues = mutableMapOf<String, Any>()
        L.debug("FlutterContainerActivity","callback------>" + callback)
        when (uri.path) {
            CONFIG -> {
                L.debug("FlutterContainerActivity","CONTACT_SERVICE------>")
                if (mContext is FlutterContainerActivity) {
                    // Debug logging is enabled exactly when the application context is not a
                    // release environment.
                    backValues["isDebugLogEnabled"] = MiscUtils.isRelease(BaseApplication.getContext()).not()
                }
                else{
                    // Other hosts get false and no callback.
                    return false
                }
                call(callback, 0, backValues, flutterResult)
            }
        }
        // Any other path under this host also returns true, though no callback is sent.
        return true
    }

    override fun close() {
    }

    companion object {
        private val HOST = "logger"
        private val CONFIG = "/config" //日志配置
    }
}
