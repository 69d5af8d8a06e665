/*
 * Parses color text after adding a missing leading #, so "ff0000" parses as "#ff0000"; unparsable
 * text is logged and gives transparent.
 */
package com.netease.intelligent.base.util

import android.graphics.Color

object ColorUtil {
    fun parseColor(color: String): Int {
        val normalColor = if (!color.startsWith("#")) {
            "#${color}"
        } else {
            color
        }
        return try {
            Color.parseColor(normalColor)
        } catch (e: Exception) {
            L.exception(e)
            Color.TRANSPARENT
        }
    }
}
