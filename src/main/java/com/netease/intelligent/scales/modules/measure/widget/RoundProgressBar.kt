/*
 * Draws a ring-shaped progress indicator: a solid background circle, a gradient arc for progress /
 * max, and a filled dot at the arc's start. Values come from the max and progress properties,
 * which can also be set through CustomProgressBar attributes; each setter triggers a redraw.
 * onDraw reuses one Paint across every step, so the order of paint changes within it matters.
 */
package com.netease.intelligent.scales.modules.measure.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View

import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.scales.R

import kotlin.math.min

/**
 * 圆形进度条
 */
class RoundProgressBar : View {
    // 最大值，默认100
    var max = 100
        set(value) {
            // Negative values are stored as 0; onDraw then draws nothing, which also avoids
            // dividing by zero in the sweep angle.
            field = kotlin.math.max(value, 0)
            invalidate()
        }

    private val COLORS_PROGRESS =
        intArrayOf(Color.parseColor("#04D2C2"), Color.parseColor("#79F96B"))

    // 底色
    private val COLOR_BACKGROUND = Color.parseColor("#345391")

    // 进度圈宽度
    private val SIZE_ROUND_WIDTH = UIUtils.dip2px(20).toFloat()

    // 阴影大小
    private val SIZE_SHADOW = UIUtils.dip2px(8).toFloat()

    // 阴影颜色
    private val COLOR_SHADOW = Color.parseColor("#ff000000")

    // 当前进度
    var progress: Int = 0
        set(value) {
            field = value
            invalidate()
        }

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
        if (max <= 0) return
        // 画布属性
        val width = width
        val height = height
        // The center and radius come from the smaller side, so the ring sits in the top-left
        // square of a non-square view.
        val center = min(width, height) / 2f
        // Subtracting the stroke width keeps the whole stroke inside the view. For example, in a
        // 200 px square with a 40 px stroke, the radius is 80 and the stroke spans 60 to 100 px
        // from the center.
        val radius = (min(width, height) - SIZE_ROUND_WIDTH) / 2f
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), mPaint, Canvas.ALL_SAVE_FLAG)
        // 默认右端开始，旋转至顶端开始
        canvas.rotate(-90f, center, center)
        // 1、绘制背景
        resetPaint()
        mPaint.style = Paint.Style.STROKE
        mPaint.color = COLOR_BACKGROUND
        // This round cap also applies to the progress arc, which is drawn with the same paint.
        mPaint.strokeCap = Paint.Cap.ROUND
        canvas.drawCircle(center, center, radius, mPaint)
        // 2、绘制进度
        mPaint.shader = SweepGradient(center, center, COLORS_PROGRESS, null)
        val oval = RectF(center - radius, center - radius, center + radius, center + radius)
        // Progress is not clamped: with max 100, progress 25 sweeps 90 degrees, and values above
        // max just close the full circle.
        canvas.drawArc(oval, 0f, 360f * progress / max, false, mPaint)
        // 3、绘制标记
        val saveCountC = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        mPaint.style = Paint.Style.FILL
        mPaint.color = COLORS_PROGRESS[0]
        mPaint.shader = null
        // The point (center + radius, center) maps to the top of the ring after the rotation,
        // which is where the arc starts. The dot's diameter equals the ring width, so it caps the
        // start with the first gradient color.
        canvas.drawCircle(center + radius, center, SIZE_ROUND_WIDTH / 2, mPaint)
        canvas.restoreToCount(saveCountC)
        // 设置回图层
        canvas.restoreToCount(saveCount)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            // Assigning through the setters applies the max clamp and schedules a redraw; missing
            // attributes keep the defaults.
            val types = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar)
            max = types.getInt(R.styleable.CustomProgressBar_max, max)
            progress = types.getInt(R.styleable.CustomProgressBar_progress, progress)
            types.recycle()
        }
        // Software rendering keeps the saveLayer calls and paint effects in onDraw on the software
        // drawing path.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        mPaint.strokeWidth = SIZE_ROUND_WIDTH
        mPaint.isAntiAlias = true
    }

    private fun resetPaint() {
        mPaint.strokeCap = Paint.Cap.BUTT
        mPaint.style = Paint.Style.FILL
        mPaint.clearShadowLayer()
        mPaint.color = Color.TRANSPARENT
        mPaint.shader = null
        mPaint.xfermode = null
    }
}
