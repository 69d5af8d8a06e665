/*
 * Implements HybridApi by opening web pages and Flutter screens. showWeb builds its own
 * WebViewActivity intent, and the other methods hand off to HybridEntry, FlutterEntry or
 * BaseEntry.
 */
package com.netease.intelligent.hybrid.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.components.hybrid.HybridApi
import com.netease.intelligent.hybrid.HybridEntry
import com.netease.intelligent.hybrid.flutter.FlutterEntry
import com.netease.intelligent.hybrid.webview.WebViewActivity

class HybridApiImpl : HybridApi {

    override fun showWeb(context: Context, url: String, barColor: Int?) {
        val intent = Intent(context, WebViewActivity::class.java).putExtra(WebViewActivity.ARG_URL, url)
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    override fun showSimpleWeb(context: Context, url: String) {
        HybridEntry.showSimpleWeb(context, url)
    }

    override fun showWifiConfigHelp(productId: Int, equipSn: String) {
        // FlutterEntry builds the Wi-Fi help intent from the product id and sn, and BaseEntry
        // starts it.
        BaseEntry.startActivity(FlutterEntry.buildWifiConfigHelpIntent(productId, equipSn))
    }

    override fun showWebEquip(context: Context, url: String, title: String, productId: Int, barColor: Int?) {
        HybridEntry.showWebEquip(url, title, productId, barColor)
    }

    /**
     * Returns whatever HybridEntry.go returns for this url.
     */
    override fun go(activity: Activity, url: String): Int = HybridEntry.go(activity, url)
}
