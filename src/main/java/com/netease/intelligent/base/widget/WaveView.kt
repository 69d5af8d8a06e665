/*
 * Draws a stack of animated filled sine waves, each filled from its curve down to the view's
 * bottom with a vertical gradient. Each Wave keeps its own phase and amplitude state, which onDraw
 * advances after painting before it requests another frame, so the animation keeps running while
 * any wave exists. Waves come from XML attributes in init or are added and removed through addWave
 * and clearWave. The list order is the paint order, so later waves cover earlier ones.
 */
package com.netease.intelligent.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.UIUtils

class WaveView : View {

    /**
     * Fallbacks for any wave attribute missing from XML; DEFAULT_COUNT is the number of sine
     * periods across the width.
     */
    private val DEFAULT_HEIGHT = UIUtils.dip2px(10)
    private val DEFAULT_COLOR = Color.parseColor("#66FFFFFF")
    private val DEFAULT_COUNT = 3
    private val DEFAULT_VELOCITY = 5f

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

    data class Wave(
        // 上下偏移高度波动
        val height: Int,
        val color: Int,
        val count: Int,
        val velocity: Float
    ) {
        /**
         * Pixels added to currentHeight per frame; at zero the amplitude stays fixed.
         */
        var heightVelocity: Float = 0.0f
        /**
         * Assigning a range sets currentHeight to a random value in it, e.g. [4, 10] gives a start
         * somewhere between 4 and 10.
         */
        var heightRange: IntArray = intArrayOf(height, height)
            set(value) {
                field = value
                // 在新范围内随机选取当前高度
                currentHeight = (Math.random() * (field[1] - field[0]) + field[0]).toFloat()
            }
        var colorGraph: IntArray = intArrayOf(color, color)

        internal var offset: Float = (Math.random() * 100).toFloat()
        internal var currentHeight: Float = height.toFloat()
    }

    private val mWaveList = mutableListOf<Wave>()
    private val mPaint = Paint()
    private val mPath = Path()

    /**
     * Index 0 by default puts the new wave first, so it is painted beneath the existing ones.
     */
    fun addWave(wave: Wave, index: Int = 0) {
        mWaveList.add(index, wave)
    }

    fun clearWave() {
        mWaveList.clear()
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        var height: Int? = null
        var color: Int? = null
        var count: Int? = null
        var velocity: Float? = null
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.WaveView)
            height = array.getDimensionPixelSize(R.styleable.WaveView_wave_height, DEFAULT_HEIGHT)
            color = array.getColor(R.styleable.WaveView_wave_color, DEFAULT_COLOR)
            count = array.getInt(R.styleable.WaveView_wave_count, DEFAULT_COUNT)
            velocity = array.getFloat(R.styleable.WaveView_wave_velocity, DEFAULT_VELOCITY)
            array.recycle()
        }
        // Only the attribute constructors build a wave here; with attributes, every value falls
        // back to a default, so all four are set.
        if (height != null && color != null && count != null && velocity != null) {
            mWaveList.add(
                Wave(height, color, count, velocity)
            )
        }
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        mPaint.isAntiAlias = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        when (widthMode) {
            MeasureSpec.UNSPECIFIED -> widthSize =
                0
        }
        when (heightMode) {
            // The curve is centred at half the height and swings by up to the amplitude each way,
            // so ranges [4, 10] and [6, 8] give 20 px.
            MeasureSpec.AT_MOST -> heightSize =
                (mWaveList.maxByOrNull { it.heightRange[1] }?.heightRange?.get(1) ?: 0) * 2
            MeasureSpec.UNSPECIFIED -> heightSize =
                0
        }
        setMeasuredDimension(widthSize, heightSize)
    }

    override fun onDraw(canvas: Canvas) {
        // With no waves, nothing is drawn and no further frame is posted.
        if (mWaveList.isEmpty()) return
        // 依次绘制每个波形
        mWaveList.forEach { wave ->
            mPath.reset()
            mPath.moveTo(0f, height.toFloat())
            // Puts one vertex at each pixel column from 0 through the width inclusive.
            for (x in 0..width) {
                mPath.lineTo(x.toFloat(), getDisplayY(x.toFloat(), wave.offset, wave.count, wave.currentHeight))
            }
            mPath.lineTo(width.toFloat(), height.toFloat())
            mPath.close()
            // A null positions array spaces the colorGraph colours evenly from top to bottom; the
            // default pair of equal colours gives a solid fill.
            mPaint.shader = LinearGradient(
                0f, 0f, 0f, height.toFloat(),
                wave.colorGraph, null,
                Shader.TileMode.CLAMP
            )
            canvas.drawPath(mPath, mPaint)

            // 为下次绘制设置偏移量
            wave.offset += wave.velocity / 16
            // The offset is a phase in radians, so it wraps at one full period (2π), which keeps it
            // bounded.
            if (wave.offset >= 2 * Math.PI) {
                wave.offset -= (2 * Math.PI).toFloat()
            }
            // Overshoot is reflected back into the range and the direction flips, e.g. range [4,
            // 10], height 9, velocity 2 gives 11, then 9 with velocity -2.
            wave.currentHeight += wave.heightVelocity
            if (wave.currentHeight < wave.heightRange[0]) {
                wave.currentHeight = wave.heightRange[0] + (wave.heightRange[0] - wave.currentHeight)
                wave.heightVelocity = -wave.heightVelocity
            }
            if (wave.currentHeight > wave.heightRange[1]) {
                wave.currentHeight = wave.heightRange[1] - (wave.currentHeight - wave.heightRange[1])
                wave.heightVelocity = -wave.heightVelocity
            }
        }
        // Each frame moves the phase by velocity/16, so the default 5 moves 0.3125 rad per frame.
        postInvalidate()
    }

    /**
     * sin函数的计算
     *
     * @param x      x轴
     * @param offset 偏移量,左右移动
     * @return 对应的y坐标
     */
    private fun getDisplayY(x: Float, offset: Float, waveCount: Int, waveHeight: Float): Float {
        // This is y = height/2 + amplitude·sin(2π·count·x/width + offset), so x runs through count
        // periods. For example, width 300, count 3, x 50 and offset 0 give angle π and y equal to
        // the centre line.
        return (height / 2 + waveHeight * Math.sin(x * waveCount / width * 2 * Math.PI + offset)).toFloat()
    }

}
