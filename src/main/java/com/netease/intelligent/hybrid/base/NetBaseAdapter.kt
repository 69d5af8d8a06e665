/*
 * Answers network-related bridge actions that arrive as URIs from a web view or a Flutter method
 * channel. It dispatches on the URI path and replies through the inherited call() with the
 * request's callback query parameter. Connectivity changes come in through the NetChangeReceiver
 * listener that start() registers. Each change is debounced by one second and then pushed to the
 * callback and Flutter result stored by the latest listenStatus request. start() creates the
 * WifiHelper that toggleWiFi relies on, and close() unregisters the listener and cancels any
 * pending debounced push.
 */
package com.netease.intelligent.hybrid.base

import android.Manifest
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import code.solution.base.CustomContext
import code.solution.base.NetChangeListener
import code.solution.base.NetChangeReceiver
import code.solution.base.NetConnectivityState
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.PermissionUtil
import com.netease.intelligent.base.util.PermissionsDialogs
import com.netease.intelligent.base.util.WifiHelper
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.kernel.auth.urs.UrsService
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.network.CookieManager
import com.netease.intelligent.kernel.network.HeaderManager
import com.netease.intelligent.kernel.util.LoginUtil
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.random.Random

abstract class NetBaseAdapter
constructor(adapterType: AdapterType, context: Context, jsBridgeWebView: JSBridgeWebView?) :
    BaseBridgeAdapter(adapterType, context, jsBridgeWebView), NetChangeListener {

    // Set by listenStatus: the callback from the latest request with enable=true, or null once a
    // request disables it. callNetStatus reads it for every pushed event.
    private var mNetCallBack: String? = null
    // Flutter result from the latest listenStatus request, stored whether enable was true or
    // false, and reused for every pushed status.
    private var mNetFlutterResult: MethodChannel.Result? = null

    companion object {
        const val NET_STATUS = "/status"

        const val NET_CHANGE_EVENT = "/listenStatus"

        const val TOGGLE_WIFI = "/toggleWiFi"

        const val UPDATE_NETWORK_CONFIG = "/updateNetworkConfig"

        const val INVALIDATE_TOKEN = "/invalidateToken"
    }

    override fun start() {
        // mWifiHelper stays null until this runs, and the toggleWiFi paths skip their WifiHelper
        // calls while it is null.
        mWifiHelper = WifiHelper()
        NetChangeReceiver.registerNetStateListener(this)
    }

    override fun close() {
        // Unregister first so later changes stop scheduling timers, then cancel any timer still
        // pending.
        NetChangeReceiver.unregisterNetStateListener(this)
        netStateDisposable?.dispose()
    }

    // Holds the pending one-second timer; onNetStateChanged replaces it on every change.
    private var netStateDisposable: Disposable? = null
    override fun onNetStateChanged(type: Int) {
        //destroy
        netStateDisposable?.dispose()
        // Each change cancels the previous timer, so a burst of changes within one second yields a
        // single push built from the last type. For example, types 1 then 0 arriving 300 ms apart
        // give one push with status 0, delivered on the main thread.
        netStateDisposable =
            Flowable.timer(1, TimeUnit.SECONDS).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val status = convertStatus(type)
                    callNetStatus(mutableMapOf<String, Any>("status" to status).apply {
                        // The SSID is read only for status 1; every other status sends an empty
                        // ssid.
                        val ssid = if (status == 1) {
                            WifiHelper().getConnectionSsid() ?: ""
                        } else {
                            ""
                        }
                        put("ssid", ssid.toString())
                    })
                }, {
                    L.exception(it)
                })

    }

    // Returns true for each of the five paths, even when the reply comes later or not at all, and
    // false for any other path.
    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val modifiedAction = Uri.parse(action)
        // May be null when the query has no callback; it is passed to call() unchanged.
        val callback = modifiedAction.getQueryParameter("callback")
        val map = linkedMapOf<String, Any>()
        val context = mContext
        when (modifiedAction.path) {
            NET_STATUS -> {
                val status = getNetStatus()
                map["status"] = status
                map["ssid"] = if (status == 1) {
                    WifiHelper().getConnectionSsid() ?: ""
                } else {
                    ""
                }
                call(callback, 0, map, flutterResult)
                return true
            }

            NET_CHANGE_EVENT -> {
                // A missing enable parameter counts as false, which clears the stored callback.
                val enable = modifiedAction.getBooleanQueryParameter("enable", false)
                mNetCallBack = if (enable) {
                    callback
                } else {
                    null
                }
                mNetFlutterResult = flutterResult
                // No immediate reply; later statuses arrive only through callNetStatus.
                return true
            }

            TOGGLE_WIFI -> {
                val isConnect = modifiedAction.getQueryParameter("isToConnect")
                // toBoolean is true only for "true", ignoring case; a missing or other value takes
                // the disconnect branch.
                if (isConnect != null && isConnect.toBoolean()) {
                    //连接wifi
                    val ssid = modifiedAction.getQueryParameter("ssid")
                    // Connecting needs a FragmentActivity for the tips dialog and permission
                    // request; for any other context nothing is sent, yet true is still returned.
                    if (context is FragmentActivity) {
                        // Flow: the user confirms the tips dialog, then location permissions are
                        // requested; on grant a scan runs, and on denial the reply is false and
                        // status 2 is pushed.
                        PermissionsDialogs.showLocWifiTips(context, onOK = {
                            PermissionUtil.requestPermission(
                                context, arrayOf(
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                                ),
                                {
                                    mWifiHelper?.run {
                                        setWifiEnable(enable = true)
                                        // Scan results are flattened and filtered for an exact
                                        // SSID match, and the first match is taken. No match
                                        // becomes an error, so a null ssid always takes the error
                                        // path.
                                        scan()
                                            .flatMap { Flowable.fromIterable(it) }
                                            .filter {
                                                it.SSID == ssid
                                            }
                                            .take(1)
                                            .switchIfEmpty(Flowable.error(
                                                Exception("获取不到SoftAp，设备未进入配网模式")
                                            ))
                                            .subscribe({
                                                // The reply is sent before connect() runs; a
                                                // negative result then pushes status 1 with a fresh
                                                // errorSsid.
                                                map["isTryConnecting"] = true
                                                call(callback, 0, map, flutterResult)
                                                val result = connect(it, null)
                                                if (result < 0) {
                                                    callNetStatus(mapOf("status" to 1, "ssid" to errorSsid))
                                                }
                                            }, {
                                                // Reached when the scan fails or finds no matching
                                                // SSID.
                                                map["isTryConnecting"] = false
                                                call(callback, 0, map, flutterResult)
                                                callNetStatus(mapOf("status" to 2, "ssid" to errorSsid))
                                            })
                                    }
                                },
                                {
                                    map["isTryConnecting"] = false
                                    call(callback, 0, map, flutterResult)
                                    callNetStatus(mapOf("status" to 2, "ssid" to errorSsid))
                                })
                        })
                    }
                } else {
                    //断开wifi
                    mWifiHelper?.disConnect()
                    // The disconnect reply is sent without waiting for any result.
                    map["isTryConnecting"] = false
                    call(callback, 0, map, flutterResult)
                }
                return true
            }

            UPDATE_NETWORK_CONFIG -> {
                map["appHost"] = API.HELPER.get()
                map["defaultDomain"] = "app.example"
                map["uaInfoKey"] = "UA-INFO"
                // With a null context, uaInfoValue and userAgent are left out of the reply.
                if (context != null) {
                    map["uaInfoValue"] = CookieManager.getUaInfoCookie(context)
                    map["userAgent"] = HeaderManager.getUserAgent(context)
                }

                val urs = hashMapOf<String, String>()
                // Any failure, including a null UrsService caught through !!, is logged. ursMap
                // then holds whatever entries were added before it; empty tokens are never added.
                try {
                    val ursService = UrsService.getInstance(object : CustomContext {
                        override fun getAppContext(): Context? = context
                    })!!
                    val oneTokenId = ursService.getId()
                    if (!TextUtils.isEmpty(oneTokenId)) {
                        urs["ONE_TOKEN_ID"] = oneTokenId!!
                    }
                    val oneToken = ursService.getToken()
                    if (!TextUtils.isEmpty(oneToken)) {
                        urs["ONE_TOKEN"] = oneToken!!
                    }
                } catch (e: Exception) {
                    L.exception(e)
                }
                map["ursMap"] = urs

                // Proxy values come from JVM system properties, with an empty string when they are
                // unset.
                map["proxyHost"] = getDefaultHost()
                map["proxyPort"] = getDefaultPort()
                call(callback, 0, map, flutterResult)
                return true
            }

            INVALIDATE_TOKEN -> {
                // No reply is sent to the callback for this action.
                LoginUtil.handleNotLogin()
                return true
            }
        }
        return false
    }

    private var mWifiHelper: WifiHelper? = null

    private fun getDefaultHost(): String {
        // A null or empty property becomes "".
        val host = System.getProperty("http.proxyHost")
        return if (host.isNullOrEmpty()) {
            ""
        } else {
            host
        }
    }

    private fun getDefaultPort(): String {
        // -1 marks "no port": a missing or unparseable value gives "". For example, "8888" gives
        // "8888" and "abc" gives "".
        var port = -1
        try {
            port = (System.getProperty("http.proxyPort") ?: "-1").toInt()
        } catch (e: NumberFormatException) {
        }
        return if (port != -1) {
            port.toString()
        } else {
            ""
        }
    }

    private fun convertStatus(type: Int): Int {
        // 0 and 1 pass through and every other type maps to 2; for example, 5 gives 2 and -1 gives
        // 2.
        return when (type) {
            0, 1 -> type
            else -> 2
        }
    }

    // Each read appends a new random int, which may be negative, so two reads usually differ.
    internal val errorSsid: String
        get() {
            return "###noSSID###" + Random.nextInt()
        }

    private fun getNetStatus(): Int {
        // Reads the current network type synchronously, mapped the same way as pushed changes.
        val connectivityState = NetConnectivityState.getInstance(object : CustomContext {
            override fun getAppContext(): Context? = mContext
        })
        return convertStatus(connectivityState.getNetType())
    }

    // Used by both the debounced change handler and toggleWiFi, so all pushes share one callback
    // and one Flutter result.
    internal fun callNetStatus(map: Map<String, Any?>) {
        call(mNetCallBack, 0, map, mNetFlutterResult)
    }

}
