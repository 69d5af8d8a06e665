package com.netease.intelligent.hybrid.base

import android.content.Context
import android.net.Uri

import code.solution.util.location.LocationService
import code.solution.util.permission.FlyPermission

import com.amap.api.location.AMapLocation
import com.google.gson.reflect.TypeToken
import com.netease.addresspick.address.LocationUtil
import com.netease.addresspick.address.view.AddressPickDialog
import com.netease.intelligent.base.util.GpsUtil
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter

import io.flutter.plugin.common.MethodChannel

/**
 * >内置协议：location
 * js向原生发送的指令，原生处理结果的回调返回
 */
class WebLocationAdapter (adapterType: AdapterType, context: Context, webView: JSBridgeWebView?): BaseBridgeAdapter(adapterType, context, webView) {

    companion object {
        private const val HOST = "location"
        private const val GET_LOCATION = "/getLocation"
        private const val SELECT_ADDRESS = "/selectAddress"
    }

    override fun getHost(): String {
        return HOST
    }

    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val nit = Uri.parse(action)

        // Both scheme and host must match; false tells the caller this action was not handled
        // here.
        if (nit.scheme != "nitbridge" || nit.host != HOST)
            return false

        val context = mContext
        // May be null when the query has no callback parameter; it is passed unchanged to every
        // call below.
        val callback = nit.getQueryParameter("callback") //回调
        when (nit.path) {
            GET_LOCATION -> {
                // Without a context nothing is sent back to the page, but true is still returned,
                // so the -1 reply at the end is skipped too.
                context ?: return true

                LocationService.getLocationFromAmap(context, object : LocationService.Listener{
                    override fun success(location: AMapLocation) {
                        val backValues = mutableMapOf<String, Any>()
                        backValues["success"] = true
                        backValues["longitude"] = location.longitude
                        backValues["latitude"] = location.latitude
                        backValues["province"] = mutableMapOf<String, Any>().also { map ->
                            map["name"] = location.province
                            // The province code is looked up from the province name and the city
                            // code from both names, while the district code is the location's
                            // adCode; each is sent as a string.
                            map["code"] = LocationUtil.getProvinceCode(location.province).toString()
                        }
                        backValues["city"] = mutableMapOf<String, Any>().also { map ->
                            map["name"] = location.city
                            map["code"] = LocationUtil.getCityCode(location.province, location.city).toString()
                        }
                        backValues["district"] = mutableMapOf<String, Any>().also { map ->
                            map["name"] = location.district
                            map["code"] = location.adCode.toString()
                        }
                        call(callback, 0, backValues)
                    }

                    // errorType and errorMsg are dropped, so the page only learns that success is
                    // false.
                    override fun error(errorType: Int, errorMsg: String?) {
                        val backValues = mutableMapOf<String, Any>()
                        backValues["success"] = false
                        call(callback, 0, backValues)
                    }
                })

                // Returns before the listener fires; the reply is delivered later from success or
                // error.
                return true
            }
            SELECT_ADDRESS -> {
                context ?: return true
                val gson = GsonUtil.gson
                // Each parameter is expected to hold a JSON object. When a parameter is absent,
                // Gson returns null for that level, and malformed JSON makes fromJson throw out of
                // handle.
                val province = gson.fromJson<AddressPickDialog.KeyValue>(nit.getQueryParameter("province"), object : TypeToken<AddressPickDialog.KeyValue>() {}.type)
                val city = gson.fromJson<AddressPickDialog.KeyValue>(nit.getQueryParameter("city"), object : TypeToken<AddressPickDialog.KeyValue>() {}.type)
                val district = gson.fromJson<AddressPickDialog.KeyValue>(nit.getQueryParameter("district"), object : TypeToken<AddressPickDialog.KeyValue>() {}.type)
                // The four lambdas are confirm, cancel, open app permission settings (only when
                // activity is non-null) and open the system GPS settings.
                AddressPickDialog(
                        context,
                        AddressPickDialog.Address(province, city, district),
                        {
                            val backValues = mutableMapOf<String, Any>()
                            backValues["confirm"] = true
                            // A level the user left unset is omitted from the reply rather than
                            // sent empty; a null name becomes "".
                            it.province?.let {
                                backValues["province"] = mutableMapOf<String, Any>().also { map ->
                                    map["name"] = it.name ?: ""
                                    map["code"] = it.code.toString()
                                }
                            }
                            it.city?.let {
                                backValues["city"] = mutableMapOf<String, Any>().also { map ->
                                    map["name"] = it.name ?: ""
                                    map["code"] = it.code.toString()
                                }
                            }
                            it.district?.let {
                                backValues["district"] = mutableMapOf<String, Any>().also { map ->
                                    map["name"] = it.name ?: ""
                                    map["code"] = it.code.toString()
                                }
                            }
                            call(callback, 0, backValues)
                        },
                        {
                            // Cancel reply: confirm is false and no address levels are included.
                            val backValues = mutableMapOf<String, Any>()
                            backValues["confirm"] = false
                            call(callback, 0, backValues)
                        },
                        { activity?.let { FlyPermission.openPermissionSetting(it) } },
                        { GpsUtil.toSetting(context) }
                ).show()
                return true
            }
        }

        // Reached only when the path matches neither constant, including a null path; code -1 is
        // sent with no values.
        call(callback, -1)
        return true
    }

    override fun start() {

    }

    override fun close() {

    }
}
