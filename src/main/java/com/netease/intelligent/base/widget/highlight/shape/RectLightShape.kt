package com.netease.intelligent.base.widget.highlight.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/** A rectangular hole, [padding] px larger than the view on each side, with [radius] px corners. */
class RectLightShape @JvmOverloads constructor(
    private val padding: Float = 0f,
    private val radius: Float = 0f
) : BaseLightShape() {

    override fun draw(canvas: Canvas, target: RectF, paint: Paint) {
        val rect = RectF(target.left - padding, target.top - padding, target.right + padding, target.bottom + padding)
        canvas.drawRoundRect(rect, radius, radius, paint)
    }
}
