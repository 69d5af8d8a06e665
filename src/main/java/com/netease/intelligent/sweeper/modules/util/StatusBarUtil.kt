/*
 * Colours an activity's status bar and picks light or dark status-bar icons to match. Below API 23
 * the requested colour is replaced by AppBar.COLOR_STATUS_BAR_LOLLIPOP before
 * SystemUiUtil.initSystemBar applies it. From API 23 the luminance of the colour decides whether
 * the light-status-bar flag is set.
 */
package com.netease.intelligent.sweeper.modules.util

import android.os.Build
import android.view.View
import androidx.core.graphics.ColorUtils
import code.solution.base.BaseActivity
import code.solution.util.SystemBarTintManager
import code.solution.util.SystemUiUtil
import com.netease.intelligent.base.widget.AppBar

object StatusBarUtil {
    fun setStatusBarColor(
        baseActivity: BaseActivity, destinationColor: Int, mTintManager: SystemBarTintManager?
    ) {
        var destinationColor = destinationColor
        if (Build.VERSION.SDK_INT < 23) {
            destinationColor = baseActivity.resources.getColor(AppBar.COLOR_STATUS_BAR_LOLLIPOP)
        }
        SystemUiUtil.initSystemBar(baseActivity, destinationColor, mTintManager)
        if (Build.VERSION.SDK_INT >= 23) {
            if (isLightColor(destinationColor)) {
                // Assigning systemUiVisibility replaces every earlier flag. For example, white
                // (luminance 1.0) gets the light flag and dark icons.
                baseActivity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                val window = baseActivity.window
                val decorView = window.decorView
                // Dark colours, such as black with luminance 0, keep only the fullscreen-layout
                // flag, which clears any light flag set before.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        }
    }

    private fun isLightColor(color: Int): Boolean {
        // The 0.5 threshold splits colours into light and dark. Exactly 0.5 counts as light.
        return ColorUtils.calculateLuminance(color) >= 0.5
    }
}
