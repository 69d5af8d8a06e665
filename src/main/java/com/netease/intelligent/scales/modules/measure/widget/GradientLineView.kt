/*
 * Draws a horizontal bar whose thickness equals the view height, shaded left to right through four
 * colors. The gradient is rebuilt from the current size on every draw, and the paint settings set
 * once in init give the bar rounded ends.
 */
package com.netease.intelligent.scales.modules.measure.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class GradientLineView : View {
    // 渐变颜色
    private val COLORS_PROGRESS = arrayOf(
        Color.parseColor("#08D1FF"),
        Color.parseColor("#35EB52"),
        Color.parseColor("#FFEA14"),
        Color.parseColor("#FF3232")
    )

    // 绘制画笔
    private val mPaint = Paint()

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    override fun onDraw(canvas: Canvas) {
        val width = width.toFloat()
        val height = height.toFloat()
        // A null positions array spaces the four colors evenly across the full width, and CLAMP
        // holds the end colors beyond it.
        val gradient =
            LinearGradient(0f, height / 2, width, height / 2, COLORS_PROGRESS.toIntArray(), null, Shader.TileMode.CLAMP)
        mPaint.shader = gradient
        // The stroke spans the full view height, so the line drawn along the vertical middle fills
        // the view from top to bottom.
        mPaint.strokeWidth = height
        // The endpoints are inset by the height because the round caps extend half a stroke width
        // past each end. With width 200 and height 10, the line runs from x=10 to x=190 and the
        // caps reach x=5 and x=195.
        canvas.drawLine(height, height / 2, width - height, height / 2, mPaint)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        mPaint.style = Paint.Style.FILL
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.isAntiAlias = true
    }
}
