package com.netease.intelligent.base.widget.highlight

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.netease.intelligent.base.widget.highlight.position.OnBaseCallback
import com.netease.intelligent.base.widget.highlight.shape.BaseLightShape

/**
 * A guide overlay on the activity's window: a mask with a hole over each highlighted view and the
 * view's tip layout placed beside it. With enableNext the steps show one at a time (show() and each
 * next() show the next one and report it to the next callback; next() past the last removes the
 * overlay); otherwise all show at once. A tap on the overlay goes to next() or, with autoRemove,
 * removes it; intercept keeps taps from the views below.
 */
class HighLight(private val context: Context) {

    fun interface OnNextCallback {
        fun onNext(hightLightView: View, targetView: View?, tipView: View)
    }

    fun interface OnRemoveCallback {
        fun onRemove()
    }

    private class Step(val target: View?, val layout: Int, val position: OnBaseCallback?, val shape: BaseLightShape?)

    private val steps = ArrayList<Step>()
    private var intercept = true
    private var autoRemove = true
    private var isNext = false
    private var maskColor = 0xCC000000.toInt()
    private var onNext: OnNextCallback? = null
    private var onRemove: OnRemoveCallback? = null
    private var overlay: MaskView? = null
    private var index = -1

    val isShowing: Boolean get() = overlay != null

    fun intercept(intercept: Boolean) = apply { this.intercept = intercept }

    fun autoRemove(autoRemove: Boolean) = apply { this.autoRemove = autoRemove }

    fun enableNext() = apply { isNext = true }

    fun maskColor(color: Int) = apply { maskColor = color }

    fun setOnNextCallback(callback: OnNextCallback) = apply { onNext = callback }

    fun setOnRemoveCallback(callback: OnRemoveCallback) = apply { onRemove = callback }

    fun addHighLight(target: View?, tipLayout: Int, position: OnBaseCallback?, shape: BaseLightShape?) = apply {
        steps.add(Step(target, tipLayout, position, shape))
    }

    fun show(): HighLight {
        if (overlay != null) return this
        val root = (context as Activity).window.decorView as ViewGroup
        val mask = MaskView(context)
        mask.isClickable = intercept
        mask.setOnClickListener { if (isNext) next() else if (autoRemove) remove() }
        root.addView(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        overlay = mask
        if (isNext) next() else layout(steps)
        return this
    }

    fun next(): HighLight {
        val mask = overlay ?: return this
        index++
        if (index >= steps.size) {
            remove()
        } else {
            val step = steps[index]
            layout(listOf(step))
            onNext?.onNext(mask, step.target, mask.getChildAt(0))
        }
        return this
    }

    fun remove() {
        val mask = overlay ?: return
        (mask.parent as? ViewGroup)?.removeView(mask)
        overlay = null
        index = -1
        onRemove?.onRemove()
    }

    private fun layout(shown: List<Step>) {
        val mask = overlay ?: return
        mask.removeAllViews()
        mask.holes.reset()
        val root = mask.parent as View
        val rootPos = IntArray(2).also { root.getLocationInWindow(it) }
        for (step in shown) {
            val rect = RectF()
            step.target?.let {
                val pos = IntArray(2).also { p -> it.getLocationInWindow(p) }
                val left = (pos[0] - rootPos[0]).toFloat()
                val top = (pos[1] - rootPos[1]).toFloat()
                rect.set(left, top, left + it.width, top + it.height)
            }
            step.shape?.buildPath(rect, mask.holes)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            step.position?.getPosition(rect, params, root.width, root.height)
            mask.addView(LayoutInflater.from(context).inflate(step.layout, mask, false), params)
        }
        mask.invalidate()
    }

    private inner class MaskView(context: Context) : FrameLayout(context) {
        val holes = Path()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        init {
            setWillNotDraw(false)
        }

        override fun onDraw(canvas: Canvas) {
            val path = Path(holes)
            path.fillType = Path.FillType.INVERSE_WINDING
            paint.color = maskColor
            canvas.drawPath(path, paint)
        }
    }
}
