package com.netease.intelligent.base.util

import android.annotation.SuppressLint

/** ROM checks read from system properties: MIUI and its version (ro.miui.ui.version.name = "V12"). */
object RomUtils {

    @JvmStatic
    fun isMIUI(): Boolean = !getProp("ro.miui.ui.version.name").isNullOrEmpty()

    /** The MIUI major version, or -1 off MIUI. */
    @JvmStatic
    fun getMIUIVersion(): Int =
        getProp("ro.miui.ui.version.name")?.removePrefix("V")?.toIntOrNull() ?: -1

    @SuppressLint("PrivateApi")
    internal fun getProp(name: String): String? = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            .invoke(null, name) as String?
    } catch (e: Exception) {
        null
    }
}
