/*
 * Toggles the status bar's dark mode on MIUI windows through reflection. It returns true only if
 * every reflective step succeeds.
 */
package com.netease.intelligent.base.util

import android.view.Window

import java.lang.reflect.Field
import java.lang.reflect.Method

object StatusBarUtils {
    fun setMIUIStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            val clazz: Class<*> = window.javaClass
            try {
                // On devices that lack this class, the exception is swallowed and the function
                // returns false.
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field: Field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkModeFlag: Int = field.getInt(layoutParams)
                val extraFlagField: Method = clazz.getMethod("setExtraFlags", Int::class.java, Int::class.java)
                if (dark) {
                    // The flag is the second argument in both calls; the first is the flag when
                    // dark and 0 when light.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag)
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag)
                }
                result = true
            } catch (ignore: Exception) {
            }
        }
        return result
    }
}
