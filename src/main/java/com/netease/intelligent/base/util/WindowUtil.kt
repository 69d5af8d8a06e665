/*
 * Makes the status bar white and asks for dark icons, through the standard light-status-bar flag
 * and, on MIUI, through XMUtil's call as well.
 */
package com.netease.intelligent.base.util

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.Window
import com.netease.intelligent.base.util.xiaomi.XMUtil

object WindowUtil {

    /** A white status bar with dark icons. */
    @JvmStatic
    fun whiteBar(activity: Activity, window: Window) {
        window.statusBarColor = Color.WHITE
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        if (XMUtil.isMIUI()) XMUtil.setStatusBarDarkMode(true, activity)
    }
}
