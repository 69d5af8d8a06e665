/*
 * Gives the refresh drawable its light-skin look: white, with an alpha range passed as minimum
 * then maximum.
 */
package com.netease.intelligent.base.widget.refreshlayout

import android.graphics.Color

/**
 * 浅色皮肤下刷新组外貌
 */
class CustomRefreshDrawableLight : CustomRefreshDrawable() {

    private val COLOR = Color.WHITE
    private val ALPHA_MAX = 0.8f
    private val ALPHA_MIN = 0.3f

    override fun getColor(): Int {
        return COLOR
    }

    override fun getAlphaRange(): FloatArray {
        return floatArrayOf(ALPHA_MIN, ALPHA_MAX)
    }
}
