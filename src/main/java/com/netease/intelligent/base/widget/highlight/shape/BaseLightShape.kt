package com.netease.intelligent.base.widget.highlight.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/** How the hole over a highlighted view is cut out of the guide's mask. */
abstract class BaseLightShape {
    abstract fun draw(canvas: Canvas, target: RectF, paint: Paint)
}
