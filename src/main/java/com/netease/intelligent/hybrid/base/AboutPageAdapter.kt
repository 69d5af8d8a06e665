package com.netease.intelligent.hybrid.base

import android.content.Context
import android.net.Uri
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.components.sweeper.SweeperApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.hybrid.flutter.FlutterContainerActivity
import io.flutter.plugin.common.MethodChannel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AboutPageAdapter(adapterType : AdapterType, context: Context, webView : JSBridgeWebView?) : BaseBridgeAdapter(adapterType, context, webView) {
    private val HOST = "aboutPage"
    private val INFO= "/info"

    override fun getHost() : String {
        return HOST
    }

    /**
     * Returns false for a foreign scheme or host, or when the context is not a
     * FlutterContainerActivity. Every other case returns true, including unknown paths and other
     * product ids, which get no callback.
     */
    override fun handle(action : String, flutterResult: MethodChannel.Result?) : Boolean {
        L.debug("FlutterContainerActivity", "action------>$action")
        val uri = Uri.parse(action)
        if (uri.scheme != "nitbridge" || uri.host != HOST) {
            return false
        }

        val callback = uri.getQueryParameter("callback")
        val backValues = mutableMapOf<String, Any>()
        L.debug("FlutterContainerActivity", "callback------>$callback")

        when (uri.path) {
            INFO -> {
                L.debug("FlutterContainerActivity", "INFO------>")
                val mContext = mContext
                if (mContext !is FlutterContainerActivity) {
                    return false
                }
                // Without a base activity the request is claimed, but no callback is sent.
                val baseActivity = baseActivity ?: return true
                val mProductId = mContext.mProductId
                // Only product ids 9 and 26 trigger a lookup; any other id is claimed with no
                // reply.
                when(mProductId){
                    9,26 -> {
                        Hub.api(SweeperApi::class).getSweeperInfo(baseActivity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Consumer<Array<String>> {
                                // Reads indices 0 to 3 by position, so the array must hold at
                                // least four entries.
                                override fun accept(s: Array<String>) {
                                    backValues["productName"] = s[0]
                                    backValues["deviceSN"] = s[1]
                                    backValues["firmwareVersion"] = s[2]
                                    backValues["pageTitle"] = s[3]
                                    call(callback, 0, backValues)
                                }
                            },object : Consumer<Throwable> {
                                // Errors are logged and reported with code -3 and an empty map,
                                // since nothing was filled in.
                                override fun accept(error: Throwable) {
                                    L.exception(error)
                                    call(callback, -3, backValues)
                                }
                            })
                    }
                }
            }
        }

        return true
    }

    override fun start() {
    }

    override fun close() {
    }
}
