package com.netease.intelligent.hybrid.equip.adapter

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.ColorUtil
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.hybrid.equip.WebEquipActivity

import io.flutter.plugin.common.MethodChannel

class WebBaseAdapter(
    override val activity: WebEquipActivity,
    webView: JSBridgeWebView
) : BaseBridgeAdapter(AdapterType.TYPE_WEBVIEW, activity, webView) {

    /**
     * BACK_EVENT and CLOSE_EVENT are event codes of the kind interceptor matches; the private
     * strings are the host and the paths handle switches on.
     */
    companion object {
        const val BACK_EVENT = 0
        const val CLOSE_EVENT = 1

        private const val HOST = "webview"
        private const val CLOSE = "/close"
        private const val REFRESH = "/refresh"
        private const val REFRESH_PROXY = "/proxyRefresh"
        private const val BACK = "/back"
        private const val COPY = "/copy"
        private const val SET_NAVIGATION_BAR_COLOR = "/setNavigationStatus"
        private const val RIGHT_MENUS = "/setRightMenus"
        private const val FILTER = "/interceptor"
        private const val RESUME = "/onResume"
    }

    private var resumeCallBack: String? = null
    /**
     * Both are set by /interceptor: the callback that callMethod answers, and the event codes,
     * split on '|', that interceptor accepts.
     */
    private var mCallBack: String? = null
    private var mListEvents: List<String>? = null

    override fun start() {
        activity.mWebBaseAdapter = this
    }

    override fun close() {
    }

    override fun getHost(): String = HOST


    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val url = Uri.parse(action)
        try {
            if (url.scheme == "nitbridge" && url.host == Companion.HOST) {
                val context = mContext
                val callback = url.getQueryParameter("callback")
                when (url.path) {
                    RESUME -> {
                        resumeCallBack = callback
                    }

                    // Accepted but ignored
                    REFRESH_PROXY -> {}

                    FILTER -> {
                        mCallBack = callback
                        // With events=0|1 this stores ["0","1"]; a missing events parameter leaves
                        // null, so interceptor matches nothing.
                        mListEvents = url.getQueryParameter("events")?.split("|")
                    }

                    BACK -> {
                        activity.onBackDirectly()
                        call(callback, 0, null, null)
                    }

                    COPY -> {
                        val value = url.getQueryParameter("string") ?: ""
                        // An absent or empty string is answered with -2 and the clipboard is left
                        // alone.
                        if (value.isEmpty()) {
                            call(callback, -2, null, null)
                        } else {
                            try {
                                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE)
                                        as ClipboardManager
                                clipboard.setPrimaryClip(ClipData.newPlainText("simple text", value))
                                call(callback, 0, null, null)
                            } catch (e: Throwable) {
                                L.exception(e)
                            }
                        }
                    }

                    // Each parameter is applied only when present and non-empty; a non-numeric
                    // statusMode throws in toInt, so handle returns false.
                    SET_NAVIGATION_BAR_COLOR -> {
                        url.getQueryParameter("barFrontColor")?.let { if (it.isNotEmpty()) {
                            val color = ColorUtil.parseColor(it)
                            activity.setNavigationBarBackIconColor(color)
                            activity.setNavigationBarTitleColor(color)
                        } }
                        url.getQueryParameter("barBackground")?.let { if (it.isNotEmpty()) {
                            activity.setNavigationBarColor(ColorUtil.parseColor(it))
                        } }
                        url.getQueryParameter("statusMode")?.let { if (it.isNotEmpty()) {
                            activity.setNavigationStatusBarMode(it.toInt())
                        } }
                    }

                    RIGHT_MENUS -> {
                        // A missing menus parameter renders an empty list; every later tap reports
                        // its index, so one callback can get many replies.
                        val list = url.getQueryParameter("menus") ?: "[]"
                        val dataList =
                            GsonUtil.gson.fromJson<List<WebRightMenuModel>>(list,
                                object : TypeToken<List<WebRightMenuModel>>() {}.type)
                        activity.renderRightMenus(dataList) { index ->
                            call(callback, 0, mutableMapOf("index" to index), null)
                        }
                    }

                    REFRESH -> {
                        // A null mWebView throws here, so handle returns false and the callback
                        // gets no answer.
                        mWebView!!.reload()
                        call(callback, 0, null, null)
                    }
                    CLOSE -> {
                        // The callback is answered with 0 whether or not the context is an
                        // Activity.
                        if (context is Activity) {
                            context.finish()
                        }
                        call(callback, 0, null, null)
                    }
                }
                return true
            }
        } catch (e: java.lang.Exception) {
            L.exception(e)
        }
        return false
    }

    /**
     * True only when a non-empty callback was stored and the list holds event; with events 0|1,
     * event 1 gives true and 2 false, and a non-numeric entry is logged and yields false.
     */
    fun interceptor(event: Int): Boolean {
        if (!mCallBack.isNullOrEmpty()) {
            try {
                mListEvents?.forEach {
                    if (it.toInt() == event) {
                        return true
                    }
                }
            } catch (exception: Exception) {
                L.exception(exception)
            }
            return false
        }
        return false
    }

    fun callMethod(event: Int?) {
        val map = mapOf("event" to event)
        call(mCallBack, 0, map, null)
    }

    fun callResume() {
        call(resumeCallBack, 0, null, null)
    }

}
