/*
 * Acknowledges /stackChanged actions with code 0 and an empty map; any other path returns false.
 * The action is matched on its path alone, without checking the scheme or host.
 */
package com.netease.intelligent.hybrid.base

import android.content.Context
import android.net.Uri
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import io.flutter.plugin.common.MethodChannel

/**
 * 给Web端提供导航能力的Adapter
 */

class NavigationAdapter(adapterType: AdapterType,
                        context: Context,
                        jsBridgeWebView: JSBridgeWebView?)
    : BaseBridgeAdapter(adapterType, context, jsBridgeWebView) {

    override fun getHost(): String = HOST

    override fun start() {
    }

    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val uri = Uri.parse(action)
        val callback = uri.getQueryParameter("callback")
        when (uri.path) {
            STACK_CHANGED -> {
                val isRoot = uri.getBooleanQueryParameter("isRoot", false)
                val stackName = uri.getQueryParameter("name")
                // The acknowledgement carries no data, only the success code.
                call(callback, 0, emptyMap<String, Any>(), flutterResult)
                return true
            }
        }
        return false
    }

    override fun close() {
    }

    companion object {
        private const val HOST = "navigation"
        const val STACK_CHANGED = "/stackChanged"
    }
}
