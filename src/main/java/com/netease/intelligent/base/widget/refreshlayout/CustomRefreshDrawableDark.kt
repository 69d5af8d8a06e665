/*
 * Gives the refresh drawable its dark-skin look: a fixed grey-blue color and an alpha range,
 * passed as minimum then maximum.
 */
package com.netease.intelligent.base.widget.refreshlayout

import android.graphics.Color

/**
 * 深色皮肤下刷新组外貌
 */
class CustomRefreshDrawableDark : CustomRefreshDrawable() {

    private val COLOR = Color.parseColor("#A4AEBD")
    private val ALPHA_MAX = 0.8f
    private val ALPHA_MIN = 0.2f

    override fun getColor(): Int {
        return COLOR
    }

    override fun getAlphaRange(): FloatArray {
        return floatArrayOf(ALPHA_MIN, ALPHA_MAX)
    }
}
