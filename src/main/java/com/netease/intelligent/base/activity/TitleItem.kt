/*
 * Holds a title's text, color and selected state; color_2 resolves the color to show.
 */
package com.netease.intelligent.base.activity

import code.solution.base.BaseApplication
import com.netease.intelligent.base.util.ColorUtil

class TitleItem(
    var text: String? = null,
    var color: String? = null,
    var colorRes: Int? = null,
    var selected: Boolean = false,
) {
    /**
     * A color string takes precedence over colorRes; the result is null when neither is set.
     */
    val color_2: Int?
        get() {
            val color = this.color
            if (color != null) {
                return ColorUtil.parseColor(color)
            }
            val colorRes = this.colorRes
            if (colorRes != null) {
                return BaseApplication.getContext().resources.getColor(colorRes)
            }
            return null
        }
}
