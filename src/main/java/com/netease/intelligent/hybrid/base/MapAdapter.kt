package com.netease.intelligent.hybrid.base

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import io.flutter.plugin.common.MethodChannel

/**
 * 地图Adapter
 */

class MapAdapter(adapterType: AdapterType,
                 context: Context,
                 webView: JSBridgeWebView?) : BaseBridgeAdapter(adapterType, context, webView) {

    override fun getHost(): String = HOST

    override fun start() {
    }

    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val uri = Uri.parse(action)
        if (uri.scheme != "nitbridge" || uri.host != HOST) {
            return false
        }
        val callback = uri.getQueryParameter("callback")
        val context = mContext
        when (uri.path) {
            OPEN_MAP -> {
                if (context is FragmentActivity) {
                    val lat = uri.getQueryParameter("lat")?.toDoubleOrNull()
                    val lng = uri.getQueryParameter("lng")?.toDoubleOrNull()
                    val vendor = uri.getQueryParameter("vdr")?.toIntOrNull()
                    // The name is optional and falls back to a default label.
                    val name = uri.getQueryParameter("name") ?: "车辆位置"
                    // A missing or unparsable lat or lng, or a vdr other than 1 and 2, gives code
                    // -2, and the action counts as handled.
                    if (lat == null || lng == null || vendor !in 1..2) {
                        call(callback, -2, {}, flutterResult)
                        return true
                    }

                    val intent = Intent()
                    if (vendor == 1) {
                        // Vendor 1 puts lat into dlat and lng into dlon, with the name
                        // URL-encoded; e.g. lat 30.1 and lng 120.2 give dlat=30.1&dlon=120.2.
                        val uri = "amapuri://route/plan/?sourceApplication=com.netease.intelligent" +
                                "&dlat=$lat&dlon=$lng&dname=${Uri.encode(name)}&dev=0&t=2"
                        intent.data = Uri.parse(uri)
                    } else if (vendor == 2) {
                        // Vendor 2 packs the encoded name and "lat,lng" into one destination
                        // parameter, in bd09ll coordinates and walking mode.
                        val uri = "baidumap://map/direction?destination=name:${Uri.encode(name)}" +
                                "|latlng:$lat,$lng&coord_type=bd09ll&mode=walking&src=com.netease.intelligent"
                        intent.data = Uri.parse(uri)
                    }
                    // Without the vendor's map app installed nothing opens, and -6 is reported.
                    if (intent.resolveActivity(context.packageManager) == null) return true.also { call(callback, -6, {}, flutterResult) }
                    // Success is reported before the activity is started.
                    call(callback, 0, {}, flutterResult)
                    context.startActivity(intent)
                    return true
                }
            }
            GET_VENDORS -> {
                if (context is FragmentActivity) {
                    val ret = mutableMapOf<String, Any>()
                    val vendors = mutableListOf<Int>()
                    if (isAvailable(context, "com.autonavi.minimap")) {
                        vendors.add(1)
                    }
                    if (isAvailable(context, "com.baidu.BaiduMap")) {
                        vendors.add(2)
                    }
                    // The list goes under key "v"; e.g. [1, 2] when both apps are installed, and
                    // [] when neither is.
                    ret["v"] = vendors
                    call(callback, 0, ret, flutterResult)
                }
            }
        }

        // Every path under this host counts as handled, including unknown paths and
        // non-FragmentActivity hosts, even when no callback was sent.
        return true
    }

    /**
     * Returns true when the package manager returns info. A lookup exception, such as for an
     * uninstalled package, is printed and gives false.
     */
    private fun isAvailable(context: android.content.Context, packageName: String): Boolean {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packageInfo != null
    }

    override fun close() {
    }

    companion object {

        private const val HOST = "map"
        private const val GET_VENDORS = "/getVendors"
        private const val OPEN_MAP = "/openMap"
    }
}
