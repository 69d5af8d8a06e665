package com.netease.intelligent.hybrid.base

import android.content.Context
import android.net.Uri
import androidx.lifecycle.Lifecycle
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.PermissionUtil
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.kernel.store.entry.SettingVerifyConf
import com.netease.intelligent.kernel.store.verify.VerifyService
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.flutter.plugin.common.MethodChannel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AppInfoAdapter(adapterType : AdapterType, context: Context, webView : JSBridgeWebView?) : BaseBridgeAdapter(adapterType, context, webView) {
    companion object {
        private const val HOST = "appInfo"

        const val NOTIFY_CAPACITY = "/checkNotificationCapacity"
        const val EQUIP_VERIFY = "/checkEquipVerifyConfig"
    }

    override fun getHost() : String {
        return HOST
    }

    override fun start() {
    }

    override fun close() {
    }

    /**
     * Returns false only for a foreign scheme or host; every other request is claimed with true,
     * even on error replies.
     */
    override fun handle(action : String, flutterResult: MethodChannel.Result?) : Boolean {
        val uri = Uri.parse(action)
        if (uri.scheme != "nitbridge" || uri.host != HOST) {
            return false
        }

        val callback = uri.getQueryParameter("callback")
        val backValues = mutableMapOf<String, Any>()
        // Copied into a local so the null check below can smart-cast it.
        val mContext = mContext

        when (uri.path) {
            NOTIFY_CAPACITY -> {
                if (mContext == null) {
                    call(callback, -3, backValues, flutterResult)
                } else {
                    backValues["status"] = PermissionUtil.isNotificationEnabled(mContext)
                    call(callback, 0, backValues, flutterResult)
                }
            }
            EQUIP_VERIFY -> {
                val equipId = uri.getQueryParameter("equipId")
                val types = uri.getQueryParameter("types")
                // A missing or empty equipId, or missing or blank types, is answered with -2 at
                // once.
                if (equipId.isNullOrEmpty() || types.isNullOrBlank()) {
                    call(callback, -2, backValues, flutterResult)
                    return true
                }

                val separator = "|"
                val split = types.split(separator)
                if (split.isEmpty()) {
                    call(callback, -2, backValues, flutterResult)
                    return true
                }

                var singleObservable = VerifyService.getSettingConfByEquipId(equipId)

                // When the host is a BaseActivity, the request is tied to its lifecycle up to
                // ON_DESTROY. Other contexts are not bound.
                val baseActivity = mContext as? BaseActivity
                if (baseActivity != null) {
                    singleObservable = singleObservable.bindUntilEvent(baseActivity.life, Lifecycle.Event.ON_DESTROY)
                }
                singleObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<ResponseWrapper<ListResponse<SettingVerifyConf>>> {
                        override fun accept(wrapper: ResponseWrapper<ListResponse<SettingVerifyConf>>?) {
                            // A null, failed or empty response gives a fixed three-entry all-false
                            // answer, whatever the number of requested types.
                            if (wrapper == null || !wrapper.isOk() || wrapper.result == null || wrapper.result!!.list.isEmpty()) {
                                backValues.put("enables", "false${separator}false${separator}false")
                                call(callback, 0, backValues, flutterResult)
                                return
                            }
                            var pwdConf: SettingVerifyConf? = null
                            var fingerConf: SettingVerifyConf? = null
                            // If several configs share a type, the last one wins; configs of other
                            // types are ignored.
                            wrapper.result!!.list.forEach {
                                if (it.type == 1) {
                                    pwdConf = it
                                } else if (it.type == 0) {
                                    fingerConf = it
                                }
                            }
                            val sb = StringBuilder()
                            split.forEach {
                                // Non-numeric entries and codes other than 0, 1 and 2 are skipped
                                // and add no slot, so the answer can have fewer entries than
                                // requested.
                                val int = it.toIntOrNull() ?: return@forEach
                                when (int) {
                                    // Requested code 0 reads the config whose type is 1, and
                                    // requested code 1 reads the config whose type is 0. A missing
                                    // config counts as false.
                                    0, 1 -> {
                                        // The separator goes only between entries, so the answer
                                        // never starts with a bar.
                                        if (sb.isNotEmpty()) {
                                            sb.append(separator)
                                        }
                                        if (int == 0) {
                                            sb.append(pwdConf?.isEnabled ?: false)
                                        }
                                        if (int == 1) {
                                            sb.append(fingerConf?.isEnabled ?: false)
                                        }
                                    }
                                    // Code 2 is always reported as false.
                                    2 -> {
                                        if (sb.isNotEmpty()) {
                                            sb.append(separator)
                                        }
                                        sb.append("false")
                                    }
                                }
                            }
                            // Example: types "0|x|1|2", with a type-1 config enabled and no type-0
                            // config, gives "true|false|false".
                            backValues.put("enables", sb.toString())
                            call(callback, 0, backValues, flutterResult)
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable?) {
                            // Any error from the request, whatever its cause, is reported as -999
                            // with an empty map.
                            call(callback, -999, backValues, flutterResult)
                        }
                    })
                return true
            }
            else -> {
                // An unknown path is answered as bad parameters with -2, but it is still claimed
                // with true.
                call(callback, -2, backValues, flutterResult)
            }
        }

        return true
    }
}
