package com.netease.intelligent.base.util.xiaomi

import android.app.Activity
import com.netease.intelligent.base.util.RomUtils
import com.netease.intelligent.base.util.StatusBarUtils

/** MIUI helpers: dark status-bar text goes through MIUI's own window flag. */
object XMUtil {

    @JvmStatic
    fun isMIUI(): Boolean = RomUtils.isMIUI()

    @JvmStatic
    fun setStatusBarDarkMode(darkMode: Boolean, activity: Activity) {
        StatusBarUtils.setMIUIStatusBarLightMode(activity.window, darkMode)
    }
}
