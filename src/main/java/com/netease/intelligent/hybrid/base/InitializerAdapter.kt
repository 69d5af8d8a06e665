package com.netease.intelligent.hybrid.base

import android.content.Context
import android.net.Uri
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.hybrid.flutter.FlutterContainerActivity
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.ProductPresenter
import io.flutter.plugin.common.MethodChannel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * 初始化Adapter
 */

class InitializerAdapter(adapterType: AdapterType,
                         context: Context,
                         webView: JSBridgeWebView?,
                         private val mEquipId: String?,
                         private val mProductId: Int?) :
        BaseBridgeAdapter(adapterType, context, webView) {

    /**
     * Holds the running /config subscriptions; clear() in close disposes them, so no result is
     * delivered after close.
     */
    private val mDisposables = CompositeDisposable()

    override fun getHost(): String = HOST

    override fun start() {
    }

    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val uri = Uri.parse(action)
        // Any other scheme or host returns false, leaving the action unhandled.
        if (uri.scheme != "nitbridge" || uri.host != HOST) {
            return false
        }
        val callback = uri.getQueryParameter("callback")
        // Filled step by step by the chain. On error it keeps what was set before the failure,
        // e.g. only "product" when the equipment load fails.
        val backValues = mutableMapOf<String, Any>()
        val mContext = mContext
        when (uri.path) {
            CONFIG -> {
                // Both ids are needed; if either is null, the else branch answers at once.
                if (mEquipId != null && mProductId != null) {
                    mDisposables.add(ProductPresenter.getProductById(mProductId)
                        .doOnNext {
                            it.wifiConfigModel = it.decryptedWifiConfig()
                            backValues["product"] = it
                        }
                        .flatMap {
                            // The equipment is loaded only after the product has been emitted, so
                            // the two requests run in sequence.
                            EquipPresenter.getEquip(mEquipId)
                        }
                        .doOnNext {
                            backValues["equipment"] = it
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                                    // observeOn above makes both success and error callbacks run
                                    // on the main thread.
                                    call(callback, 0, backValues, flutterResult)
                                }, {
                                    // Any error in either load gives code -3, along with any
                                    // values already collected.
                                    call(callback, -3, backValues, flutterResult)
                                }
                        ))
                } else {
                    // Empty maps under the same keys, with code 0.
                    backValues["product"] = mutableMapOf<String, Any>()
                    backValues["equipment"] = mutableMapOf<String, Any>()
                    call(callback, 0, backValues, flutterResult)
                }
                // Returns true at once; the result arrives later through the subscription.
                return true
            }
            APP_MODE -> {
                if (mContext is FlutterContainerActivity) {
                    //获取的服务器环境是否是release
                    val isOnline = MiscUtils.isRelease(mContext)
                    backValues["isOnline"] = isOnline
                    //获取的渠道 Release 还是 Debug
                    val isRelease = !MiscUtils.getApplicationId(mContext).endsWith(".debug")
                    backValues["isRelease"] = isRelease
                    call(callback, 0, backValues, flutterResult)
                    return true
                }
                // Other hosting contexts leave the action unhandled, with no callback.
                return false
            }
        }
        // Unknown paths are not handled.
        return false
    }

    override fun close() {
        mDisposables.clear()
    }

    companion object {

        private const val HOST = "initializer"
        const val CONFIG = "/config" //初始化基础信息
        const val APP_MODE = "/appMode" //获取app环境
    }
}
