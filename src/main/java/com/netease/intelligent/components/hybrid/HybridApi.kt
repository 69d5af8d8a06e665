/*
 * Web page API: opens urls, optionally with a bar colour, plus device and wifi-help pages; go
 * takes an Activity and url and returns an Int.
 */
package com.netease.intelligent.components.hybrid

import android.app.Activity
import android.content.Context
import com.netease.intelligent.components.ComponentApi

interface HybridApi : ComponentApi {

    fun showWeb(context: Context, url: String, barColor: Int? = null)

    fun showSimpleWeb(context: Context, url: String)

    fun showWifiConfigHelp(productId: Int, equipSn: String)

    fun showWebEquip(context: Context, url: String, title: String, productId: Int, barColor: Int? = null)

    fun go(activity: Activity, url: String): Int

}
