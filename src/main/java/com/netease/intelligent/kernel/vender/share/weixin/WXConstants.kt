package com.netease.intelligent.kernel.vender.share.weixin

import android.content.Context
import com.netease.intelligent.base.framework.AppConfig

/**
 * The context parameters are not used; every value comes from AppConfig.
 */
object WXConstants {

    fun getAppId(context: Context): String {
        return AppConfig.WX_APP_ID
    }

    /**
     * If the version of weixin support share timeline.
     * @param context activity context
     * @return timeline supported version
     */
    fun getTimelineSupportedVersion(context: Context): Int {
        return AppConfig.TIMELINE_SUPPORTED_VERSION
    }

    /**
     * 微信认证请求信息
     */
    fun getStateAuthApp(context: Context): String {
        return AppConfig.STATE_AUTH_APP
    }
}
