package com.netease.intelligent.base.widget.highlight.position

import android.graphics.RectF
import android.widget.FrameLayout

/**
 * Where a tip view goes beside its highlighted view: offset and spacing (px) shift it from the
 * place the subclass picks.
 */
abstract class OnBaseCallback(protected val offset: Int = 0, protected val spacing: Float = 0f) {
    /**
     * Sets the tip's margins in the overlay (width x height) for the target's rectangle.
     */
    abstract fun getPosition(target: RectF, tip: FrameLayout.LayoutParams, width: Int, height: Int)
}
