/*
 * Sends bridge results back to the caller according to mAdapterType. A WebView adapter turns code
 * and result into a JSON object and injects a call to a page-level window function. A Flutter
 * adapter posts a BridgeEvent on the default EventBus. A native adapter sends nothing. Subclasses
 * reach the hosting screen through the activity helpers, which fall back to the application's
 * activity list.
 */
package com.netease.intelligent.hybrid.bridge

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log

import androidx.annotation.Keep

import code.solution.base.BaseActivity
import code.solution.base.BaseApplication

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.netease.intelligent.base.widget.webview.JSBridgeWebView

import io.flutter.plugin.common.MethodChannel

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus

@Keep
abstract class BaseBridgeAdapter(
    protected val mAdapterType: AdapterType,
    context: Context,
    protected val mWebView: JSBridgeWebView?
) : IBridgeAdapter {

    /**
     * Holds the context weakly so the adapter does not keep it from being collected; mContext
     * reads null afterwards.
     */
    private val weakCxt = WeakReference<Context?>(context)

    val mGson by lazy {
        Gson()
    }

    val mContext: Context?
        get() = weakCxt.get()

    /**
     * Uses the held context if it is an Activity. Otherwise, including after the context has been
     * collected, it takes the last entry of the application's valid activity list, or null when
     * that list is empty.
     */
    protected open val activity: Activity?
        get() {
            return when (mContext) {
                is Activity -> mContext as? Activity
                else -> {
                    val clist: MutableList<BaseActivity> = BaseApplication.getValidActivityList()
                    if (clist.isEmpty()) null else {
                        clist.last()
                    }
                }
            }

        }

    /**
     * Same lookup as activity but accepts only the framework BaseActivity type; if the last listed
     * activity is another type, the result is null.
     */
    protected val baseActivity: com.netease.intelligent.base.framework.base.BaseActivity?
        get() {
            return when (mContext) {
                is com.netease.intelligent.base.framework.base.BaseActivity -> mContext as? com.netease.intelligent.base.framework.base.BaseActivity
                else -> {
                    val clist: MutableList<BaseActivity> = BaseApplication.getValidActivityList()
                    if (clist.isEmpty()) {
                        null
                    } else {
                        val last = clist.last()
                        if (last is com.netease.intelligent.base.framework.base.BaseActivity) last else null
                    }
                }
            }
        }

    companion object {
        private const val TAG = "BaseAdapter"
        const val TYPE_WEBVIEW = 1
        const val TYPE_FLUTTER = 2

        const val BRIDGE_HOST = "nitbridge"
        const val PARAM_CALLBACK = "callback"

        /**
         * Result codes sent as the code field of callback payloads: zero means success and the
         * negative values mark the failure cases.
         */
        const val RESULT_UNKWON = -999
        const val RESULT_NO_FUNCTION = -1
        const val RESULT_WRONG_PARAMS = -2
        const val RESULT_FAIL = -3
        const val RESULT_OVERTIME = -4
        const val RESULT_SERVER_ERROR = -5
        const val RESULT_DATA_NOT_FOUND = -6
        const val RESULT_SUCCESS = 0

        /**
         * Builds a new Gson on every call that skips any field whose name contains
         * manufactorRelation, then serializes a map holding code and result; for example, code 0
         * with result "ok" yields an object with code 0 and result "ok".
         */
        fun flutterCreateCallBackParam(code: Int, result: Any?): String {
            val gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes): Boolean {
                    return f.name.contains("manufactorRelation")
                }

                override fun shouldSkipClass(clazz: Class<*>): Boolean {
                    return false
                }
            }).create()
            val json = HashMap<String, Any?>()
            json["code"] = code
            json["result"] = result
            return gson.toJson(json)
        }
    }

    /**
     * Native adapters ignore the call, so only WebView and Flutter adapters deliver anything.
     */
    override fun call(function: String?, code: Int, result: Any?, flutterResult: MethodChannel.Result?) {
        when (mAdapterType) {
            AdapterType.TYPE_WEBVIEW -> {
                webviewCall(function, code, result)
            }
            AdapterType.TYPE_FLUTTER -> {
                flutterCall(function, code, result, flutterResult)
            }
            AdapterType.TYPE_NATIVE -> {
            }
        }
    }

    /**
     * Only the WebView and Flutter types build a payload; a native adapter gets an empty string.
     */
    override fun createCallBackParam(function: String?, code: Int, result: Any?): String = when (mAdapterType) {
        AdapterType.TYPE_WEBVIEW -> {
            webviewCreateCallBackParam(code, result)
        }
        AdapterType.TYPE_FLUTTER -> {
            flutterCreateCallBackParam(code, result)
        }
        AdapterType.TYPE_NATIVE -> {
            ""
        }
    }

    private fun webviewCall(function: String?, code: Int, result: Any?) {
        // Null or blank names, and names that do not match the callback pattern, are dropped
        // silently, so only a matching name is put into the injected script.
        if (function.isNullOrBlank() || !JSBridgeWebView.CALLBACK_NAME.matches(function)) {
            return
        }

        val param = createCallBackParam(function, code, result)
        Log.d(TAG, "Callback: function -> $function, param -> $param")
        // The page's window function receives the JSON payload as its only argument; nothing runs
        // when no WebView was supplied.
        mWebView?.executeJS("window.$function(${createCallBackParam(function, code, result)})")
    }

    /**
     * Uses the shared lazy Gson, which has no exclusion strategy.
     */
    private fun webviewCreateCallBackParam(code: Int, result: Any?): String {
        val json = HashMap<String, Any?>()
        json["code"] = code
        json["result"] = result
        return mGson.toJson(json)
    }


    private fun flutterCall(function: String?, code: Int, result: Any?, flutterResult: MethodChannel.Result? = null) {
        // TextUtils.isEmpty rejects both null and empty names, which keeps the !! below from
        // failing; unlike the WebView path, blank names pass.
        if (TextUtils.isEmpty(function)) {
            return
        }

        val param = createCallBackParam(function, code, result)
        Log.d(TAG, "Callback: function -> $function, param -> $param")

        // The result reaches whichever BridgeEvent subscribers are registered on the default
        // EventBus, tagged with the callback name.
        EventBus.getDefault().post(BridgeEvent(function!!, code, result))
    }
}
