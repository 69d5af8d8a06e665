package com.netease.intelligent.hybrid.base

import android.content.Context
import android.net.Uri

import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.hybrid.flutter.FlutterContainerActivity
import com.netease.intelligent.kernel.bind.BindEntry
import com.netease.intelligent.kernel.presenter.ProductPresenter

import io.flutter.plugin.common.MethodChannel

/**
 * 联网指引协议
 */
class WifiBindAdapter (adapterType: AdapterType, context: Context, webView: JSBridgeWebView?): BaseBridgeAdapter(adapterType, context, webView) {
    private val HOST = "wifi_bind"
    private val CONTACT_SERVICE = "/contactService"
    private val Check_Net = "/checkNet"

    override fun getHost(): String {
        return HOST
    }

    override fun start() {
    }

    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val urlUri = Uri.parse(action)
        if (urlUri.scheme != "nitbridge" || urlUri.host != HOST) return false

        val flutterContainerActivity = mContext
        val callback = urlUri.getQueryParameter("callback") //回调
        val backValues = mutableMapOf<String, Any>()
        // Returns false even though the host matched, so a non-Flutter container leaves the action
        // unhandled.
        if (flutterContainerActivity !is FlutterContainerActivity) return false
        when (urlUri.path) {
            CONTACT_SERVICE -> {
                // The product lookup is asynchronous: the success branch replies 0 after opening
                // help for the product id, and the error branch replies -3.
                ProductPresenter.getProductById(flutterContainerActivity.mProductId)
                        .subscribe( {
                            BindEntry.wifiBindHelp(it.id)
                            call(callback, 0, backValues, flutterResult)
                        },{
                            call(callback, -3, backValues, flutterResult)
                        })
            }
            Check_Net -> {
                BindEntry.showNetworkCheck(flutterContainerActivity.mProductId, flutterContainerActivity.deviceSn)
                // Replies 0 as soon as showNetworkCheck returns, without waiting for any check
                // result.
                call(callback, 0, backValues, flutterResult)
            }
        }
        // Unknown paths still return true but send no reply.
        return true
    }

    override fun close() {

    }
}
