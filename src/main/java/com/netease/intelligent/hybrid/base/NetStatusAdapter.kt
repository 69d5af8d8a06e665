/*
 * Passes on only bridge actions with scheme nitbridge and host net to the shared network handling
 * in NetBaseAdapter; every other action is declined with false.
 */
package com.netease.intelligent.hybrid.base

import android.content.Context
import android.net.Uri
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import io.flutter.plugin.common.MethodChannel

class NetStatusAdapter
constructor(adapterType: AdapterType, context: Context, jsBridgeWebView: JSBridgeWebView?) :
    NetBaseAdapter(adapterType, context, jsBridgeWebView) {

    companion object {
        private const val HOST: String = "net"
    }

    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val modifiedAction = Uri.parse(action)
        if (modifiedAction.scheme == "nitbridge" && modifiedAction.host == HOST) {
            return super.handle(action, flutterResult)
        }
        return false
    }

    override fun getHost(): String = HOST

}
