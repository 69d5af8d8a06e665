/*
 * An abstract Drawable draws three dots side by side, centred in its bounds, and brightens each in
 * turn. A repeating animator moves a phase from 0 to 3 and redraws on every frame. Each dot's
 * alpha falls with its circular distance from that phase. Subclasses supply the colour and the
 * alpha range, while startAnimator and stopAnimator begin and end the cycle.
 */
package com.netease.intelligent.base.widget.refreshlayout

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.netease.intelligent.base.util.UIUtils

/**
 * The pull-to-refresh spinner: three dots in [getColor] whose alpha pulses, one after another,
 * within [getAlphaRange] while the animator runs.
 */
abstract class CustomRefreshDrawable : Drawable() {

    abstract fun getColor(): Int

    /** [min, max] alpha, each 0..1. */
    abstract fun getAlphaRange(): FloatArray

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dot = UIUtils.dip2px(6)
    private val gap = UIUtils.dip2px(6)
    private var phase = 0f
    /**
     * One full pass over the three dots every 900 ms, repeating until cancelled.
     */
    private val animator = ValueAnimator.ofFloat(0f, 3f).apply {
        duration = 900
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            phase = it.animatedValue as Float
            invalidateSelf()
        }
    }

    fun startAnimator() {
        if (!animator.isStarted) animator.start()
    }

    fun stopAnimator() {
        animator.cancel()
        // At phase 0, dot 0 is at max alpha and the other two are at min.
        phase = 0f
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val (min, max) = getAlphaRange().let { it[0] to it[1] }
        val cy = bounds.exactCenterY()
        // The left dot's centre sits one dot plus one gap left of centre, so the middle dot lands
        // on the centre.
        val start = bounds.exactCenterX() - dot - gap
        for (i in 0..2) {
            // The dot whose turn it is gets max alpha; the others fall back towards min.
            val d = Math.abs(phase - i).let { minOf(it, 3 - it) }
            // Distance wraps, so dot 0 brightens again as the phase nears 3. For example, phase
            // 0.5 puts dots 0 and 1 halfway between max and min, and dot 2 at min.
            val alpha = max - (max - min) * minOf(1f, d)
            paint.color = getColor()
            paint.alpha = (alpha * 255).toInt()
            canvas.drawCircle(start + i * (dot + gap), cy, dot / 2f, paint)
        }
    }

    override fun getIntrinsicWidth(): Int = 3 * dot + 2 * gap

    override fun getIntrinsicHeight(): Int = dot

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
