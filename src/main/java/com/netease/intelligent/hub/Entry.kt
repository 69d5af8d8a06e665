/*
 * Routes URL strings to screens and builds app-scheme URLs. Every go overload funnels into the
 * three-argument go, which rejects null or empty input, optionally shows home first, then
 * dispatches by scheme: web links to the Hybrid web view, app-scheme links to the Hybrid router,
 * and anything else to an ACTION_VIEW intent. Each component is installed through Hub before its
 * API is fetched.
 */
package com.netease.intelligent.hub

import android.content.Intent
import android.net.Uri
import com.netease.intelligent.base.framework.AppConfig
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.components.host.Host
import com.netease.intelligent.components.host.HostApi
import com.netease.intelligent.components.hybrid.Hybrid
import com.netease.intelligent.components.hybrid.HybridApi

object Entry : BaseEntry() {
    val HOME = "router/home"

    @JvmOverloads
    fun createUrl(host: String, queryParam: String? = null): String {
        // The query is appended only when non-null and non-empty: createUrl("router/home", "id=3")
        // gives "<APP_SCHEME>://router/home?id=3", while "" adds no "?".
        return "${AppConfig.APP_SCHEME}://$host" + if(queryParam != null && queryParam != "") "?$queryParam" else ""
    }

    /**
     * 路由跳转
     * @param url 跳转的url
     * @param sentToMainActivityIfNeed 目标界面是否需要启动MainActivity
     */
    @JvmOverloads
    fun go(url: String?, sentToMainActivityIfNeed: Boolean = false):Int {
        return go(null, url, sentToMainActivityIfNeed)
    }

    /**
     * 路由跳转
     * @param activity 当前Activity
     * @param url 跳转的url
     */
    fun go(activity: BaseActivity,  url: String?):Int {
        return go(activity, url, false)
    }

    fun go(activity: BaseActivity? ,  url: String?,sentToMainActivityIfNeed:Boolean):Int{
        L.debug("url = $url")
        if(url.isNullOrEmpty())return CODE_UNKNOW_API
        if(sentToMainActivityIfNeed){
            Hub.install(Host::class)
            // Falls back to the application when no activity is given.
            Hub.api(HostApi::class).showHome(activity?:IntelligentApplication.INSTANCE)
        }
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        if(scheme == SCHEME_HTTP || scheme == SCHEME_HTTPS){
            Hub.install(Hybrid::class)
            // Always opens with the application context, even if an activity was passed.
            Hub.api(HybridApi::class).showWeb(IntelligentApplication.INSTANCE, url)
            return CODE_OK
        }else if(scheme == AppConfig.APP_SCHEME){
            Hub.install(Hybrid::class)
            if(activity != null){
                return Hub.api(HybridApi::class).go(activity, url)
            }else{
                // With no top activity, this branch falls through to the final return.
                IntelligentApplication.INSTANCE.topActivity()?.let {
                    return Hub.api(HybridApi::class).go(it, url)
                }
            }
        }else{
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Android requires NEW_TASK when an activity is started from a non-activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        // External routes, and an app-scheme route with no activity to open it from, return
        // CODE_UNKNOW_API.
        return CODE_UNKNOW_API
    }

}
