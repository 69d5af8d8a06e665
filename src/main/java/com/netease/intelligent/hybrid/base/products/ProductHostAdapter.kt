package com.netease.intelligent.hybrid.base.products

import android.content.Context
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import io.flutter.plugin.common.MethodChannel

/**
 * Bridge host of a product's device page. It names the host; no path of it is known, so every
 * call is left unhandled and the container answers -2.
 */
abstract class ProductHostAdapter(private val host: String, adapterType: AdapterType, context: Context, jsBridgeWebView: JSBridgeWebView?) :
    BaseBridgeAdapter(adapterType, context, jsBridgeWebView) {

    override fun getHost(): String = host

    override fun start() {
    }

    override fun close() {
    }

    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean = false
}
