/*
 * Draws a circular gauge of 64 short radial ticks: ticks up to the current progress are painted
 * through a sweep gradient of colorsProgress, and the rest in COLOR_BACKGROUND. Setting progress,
 * max, colorsProgress or point visibility invalidates the view. onDraw then recomputes every
 * position from those fields and the view size. Tick sizes come from UIUtils.dip2px, and XML
 * attributes may seed max and progress during construction.
 */
package com.netease.intelligent.base.widget

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.UIUtils

class DialProgressBar : View {
    var progress = 0
        set(value: Int) {
            field = value
            invalidate()
        }
    private val DEFAULT_COLORS_PROGRESS = intArrayOf(
        Color.parseColor("#08D1FF"),
        Color.parseColor("#4ED964"),
        Color.parseColor("#D94E4E")
    )
    private val COLOR_BACKGROUND = Color.parseColor("#378BC7")

    private val DIAL_COUNT = 64
    private val DIAL_WIDTH = UIUtils.dip2px(2)
    private val DIAL_LENGTH = UIUtils.dip2px(8)

    var max = 100
        /**
         * Renamed on the JVM so this setter does not clash with the explicit setMax below;
         * negative values clamp to 0, which onDraw treats as nothing to draw.
         */
        @JvmName("assignMax") set(value: Int) {
            field = Math.max(value, 0)
            invalidate()
        }

    fun setMax(value: Int) { max = value }

    var colorsProgress = DEFAULT_COLORS_PROGRESS
        set(value: IntArray) {
            field = value
            invalidate()
        }

    private var mIsPointVisible = true
    private val mPaint = Paint()
    private val mEvaluator = ArgbEvaluator()

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    fun setColor(color: Int) {
        // A SweepGradient needs at least two colours, so the one colour is given twice, which
        // paints the lit ticks solid.
        colorsProgress = intArrayOf(color, color)
    }

    fun setPointVisible(visible: Boolean) {
        mIsPointVisible = visible
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (max <= 0) {
            return
        }
        val viewWidth = width
        val viewHeight = height
        // Radii derive from half the smaller side, with L = DIAL_LENGTH: ticks run from b = r - 2L
        // to c = r - L, and the dot sits at a = r - L/2. For example, r = 200 px and L = 24 px
        // give ticks from 152 to 176 and the dot at 188. The centre is (r, r), so a non-square
        // view draws in its top-left square.
        val r = Math.min(viewWidth, viewHeight) / 2
        val b = r - DIAL_LENGTH * 2
        val c = b + DIAL_LENGTH
        val a = c + DIAL_LENGTH / 2
        // Half of one tick step: 360 / 64 / 2 = 2.8125 degrees.
        val angle = 360.0 / DIAL_COUNT / 2
        val startAngle = 90.0
        // Scales progress onto tick indices, clamped to 0..63. For example, progress 50 of max 100
        // gives 32, and progress 100 gives 64, clamped to 63. With progress 0 the first tick is
        // still lit.
        val p = if ((progress * DIAL_COUNT / max) < 0) 0 else progress * DIAL_COUNT / max
        val progressCount = if (p > DIAL_COUNT - 1) DIAL_COUNT - 1 else p
        // The layer holds the rotation below, and restoring it after the loop leaves the canvas
        // unrotated.
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), mPaint, Canvas.ALL_SAVE_FLAG)
        // Rotate so that the gap between the first and last dial sits at the bottom
        canvas.rotate(-(angle + startAngle).toFloat(), r.toFloat(), r.toFloat())
        for (granularity in 0..DIAL_COUNT - 1) {
            // Ticks up to and including progressCount take the gradient, and a new SweepGradient
            // is built for each of them. Clearing the shader makes the other ticks fall back to
            // the colour set in init.
            mPaint.shader = if (granularity <= progressCount) SweepGradient(r.toFloat(), r.toFloat(), colorsProgress, null) else null
            // Before rotation, tick i sits i * 5.625 + 2.8125 degrees clockwise from the right,
            // because sin gives x and cos gives y. The -92.8125 degree rotation then moves tick 0
            // to the top, with later ticks advancing clockwise. The gradient's start rotates with
            // the ticks, so later ticks take later colours.
            val degress = startAngle - (granularity * 360.0 / DIAL_COUNT + angle)
            val radians = Math.toRadians(degress)
            val startX = r + b * Math.sin(radians)
            val startY = r + b * Math.cos(radians)
            val stopX = r + c * Math.sin(radians)
            val stopY = r + c * Math.cos(radians)
            canvas.drawLine(startX.toFloat(), startY.toFloat(), stopX.toFloat(), stopY.toFloat(), mPaint)
            // The dot marks the last lit tick and uses the same gradient shader.
            if (mIsPointVisible && granularity == progressCount) {
                val pointX = r + a * Math.sin(radians)
                val pointY = r + a * Math.cos(radians)
                canvas.drawCircle(pointX.toFloat(), pointY.toFloat(), DIAL_WIDTH.toFloat(), mPaint)
            }
        }
        canvas.restoreToCount(saveCount)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            // max is read before progress, and each keeps its default when its attribute is
            // absent.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar)
            max = typedArray.getInt(R.styleable.CustomProgressBar_max, max)
            progress = typedArray.getInt(R.styleable.CustomProgressBar_progress, progress)
            typedArray.recycle()
        }
        // FILL fills the dot, while drawLine uses strokeWidth whatever the style.
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = DIAL_WIDTH.toFloat()
        mPaint.isAntiAlias = true
        mPaint.color = COLOR_BACKGROUND
    }

}
