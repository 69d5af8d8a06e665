/*
 * Keeps the callback and result from the latest /request action, so native code can later push
 * data to that caller through callNativeRequest. The scheme and host are not checked; the path
 * alone selects the action.
 */
package com.netease.intelligent.hybrid.base

import android.content.Context
import android.net.Uri
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import io.flutter.plugin.common.MethodChannel

/**
 * Native与H5通信Adapter
 */

class NativeAdapter(adapterType: AdapterType,
                    context: Context,
                    jsBridgeWebView: JSBridgeWebView?) : BaseBridgeAdapter(adapterType, context, jsBridgeWebView) {

    override fun getHost(): String = HOST

    override fun start() {
    }

    /**
     * Set only by /request; it stays null until then.
     */
    private var nativeReq: String? = null
    private var nativeReqResult: MethodChannel.Result? = null

    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val uri = Uri.parse(action)
        val callback = uri.getQueryParameter("callback")
        when (uri.path) {
            REQUEST -> {
                val enable = uri.getBooleanQueryParameter("enable", false)
                // When enable is false or absent the stored callback becomes null, and each
                // request replaces the previous one.
                nativeReq = if (enable) callback else null
                nativeReqResult = flutterResult
                return true
            }
        }
        return false
    }

    /**
     * Sends the map with code 0 to the most recently stored callback and result, which are null if
     * no /request has arrived.
     */
    fun callNativeRequest(map: Map<String, Any>) {
        call(nativeReq, 0, map, nativeReqResult)
    }

    override fun close() {
    }

    companion object {

        private const val HOST = "native"
        const val REQUEST = "/request"
    }
}
