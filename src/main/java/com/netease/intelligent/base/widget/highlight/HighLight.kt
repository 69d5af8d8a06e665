/*
 * Queued steps drive everything here: addHighLight stores them, and show() attaches one
 * full-screen Overlay to the activity's decor view. It then either steps through them with next()
 * or inflates every tip at once. showItem inflates a tip and, after layout, places it with the
 * step's position callback, using the target's bounds in overlay coordinates. Overlay.onDraw
 * paints the mask in an offscreen layer and clears each visible step's shape. The overlay and
 * index fields are shared state; remove() resets both so show() can run again.
 */
package com.netease.intelligent.base.widget.highlight

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.netease.intelligent.base.widget.highlight.position.OnBaseCallback
import com.netease.intelligent.base.widget.highlight.shape.BaseLightShape
import com.netease.intelligent.base.widget.highlight.shape.RectLightShape

/**
 * A user guide laid over the activity: a dim mask with a hole over one view and a tip layout placed
 * beside it. Views are added with [addHighLight]; with [enableNext] they are shown one at a time
 * and [next] moves on, otherwise all show at once. [intercept] keeps touches from the screen below,
 * and [autoRemove] makes a tap on the mask move on (or close the guide).
 */
class HighLight(private val context: Context) {

    fun interface OnNextCallback {
        fun onNext(hightLightView: View, targetView: View?, tipView: View)
    }

    fun interface OnRemoveCallback {
        fun onRemove()
    }

    /**
     * One queued step. A null target gives empty bounds at the origin, a null position leaves the
     * tip unmoved, and a null shape draws a plain rectangle.
     */
    private class Item(val target: View?, val layoutId: Int, val position: OnBaseCallback?, val shape: BaseLightShape?)

    private val items = ArrayList<Item>()
    private var intercept = true
    private var autoRemove = true
    private var nextMode = false
    /**
     * Default mask is 80% opaque black (alpha 0xCC = 204 of 255).
     */
    private var maskColor = 0xCC000000.toInt()
    private var onNext: OnNextCallback? = null
    private var onRemove: OnRemoveCallback? = null
    private var overlay: Overlay? = null
    /**
     * Step shown in next mode. It is -1 before the first next() and after remove(), so the first
     * next() shows item 0.
     */
    private var index = -1

    /**
     * Read only when the Overlay is built in show(), so it must be set before show().
     */
    fun intercept(intercept: Boolean) = apply { this.intercept = intercept }
    /**
     * Read on every mask click, so it can change while the guide is up.
     */
    fun autoRemove(autoRemove: Boolean) = apply { this.autoRemove = autoRemove }
    fun enableNext() = apply { nextMode = true }
    fun maskColor(color: Int) = apply { maskColor = color }
    fun setOnNextCallback(callback: OnNextCallback) = apply { onNext = callback }
    fun setOnRemoveCallback(callback: OnRemoveCallback) = apply { onRemove = callback }

    fun addHighLight(target: View?, layoutId: Int, position: OnBaseCallback?, shape: BaseLightShape?) = apply {
        items.add(Item(target, layoutId, position, shape))
    }

    fun show() {
        // Does nothing while a guide is up or with no steps queued, so repeated calls add at most
        // one overlay.
        if (overlay != null || items.isEmpty()) return
        // Without an activity in the wrapper chain there is no decor view, and nothing is shown.
        val decor = activity()?.window?.decorView as? ViewGroup ?: return
        overlay = Overlay().also {
            decor.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // Next mode shows only the first step; otherwise every tip is inflated now.
        if (nextMode) next() else items.indices.forEach { showItem(it) }
    }

    /** Shows the next view's guide, or closes the guide after the last one. */
    fun next() {
        val overlay = overlay ?: return
        // Past the last step the guide closes, e.g. with 3 items and index 2.
        if (index + 1 >= items.size) {
            remove()
            return
        }
        // Old tips are dropped so only the current one remains, and the mask redraws from the new
        // index.
        index++
        overlay.removeAllViews()
        showItem(index)
    }

    fun remove() {
        val overlay = overlay ?: return
        (overlay.parent as? ViewGroup)?.removeView(overlay)
        this.overlay = null
        // Reset so a later show() starts again from the first step.
        index = -1
        onRemove?.onRemove()
    }

    private fun showItem(i: Int) {
        val overlay = overlay ?: return
        val item = items[i]
        // Inflated with the overlay as parent so the layout's own params apply, then attached by
        // the next line.
        val tip = LayoutInflater.from(context).inflate(item.layoutId, overlay, false)
        overlay.addView(tip)
        // Deferred until after layout, when window locations and the overlay's size are valid.
        overlay.post {
            val bounds = overlay.boundsOf(item.target)
            // Measured AT_MOST the overlay size so a wrap_content tip reports its natural size for
            // placement.
            tip.measure(View.MeasureSpec.makeMeasureSpec(overlay.width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(overlay.height, View.MeasureSpec.AT_MOST))
            // The position gives left and top offsets, and translation moves the tip there from
            // its laid-out place.
            val (left, top) = (item.position ?: return@post).place(bounds, tip.measuredWidth, tip.measuredHeight)
            tip.translationX = left
            tip.translationY = top
            overlay.invalidate()
        }
        // Called at once, before the posted placement runs, so the tip has not been moved yet.
        onNext?.onNext(overlay, item.target, tip)
    }

    private fun activity(): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    private inner class Overlay : FrameLayout(context) {
        private val clear = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            color = Color.TRANSPARENT
        }

        init {
            setWillNotDraw(false)
            setOnClickListener {
                // Next mode advances, closing after the last step; otherwise the whole guide
                // closes.
                if (autoRemove) if (nextMode) next() else remove()
            }
            // Without intercept, touches go through to the screen below.
            isClickable = intercept
        }

        /**
         * Both window positions are subtracted, e.g. a target at (300, 500) and the overlay at (0,
         * 80) give a top-left of (300, 420).
         */
        fun boundsOf(target: View?): RectF {
            if (target == null) return RectF()
            val mine = IntArray(2).also { getLocationInWindow(it) }
            val its = IntArray(2).also { target.getLocationInWindow(it) }
            val left = (its[0] - mine[0]).toFloat()
            val top = (its[1] - mine[1]).toFloat()
            return RectF(left, top, left + target.width, top + target.height)
        }

        override fun onDraw(canvas: Canvas) {
            // The offscreen layer lets CLEAR erase only the mask, not the activity drawn beneath
            // it.
            val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            canvas.drawColor(maskColor)
            // Next mode cuts only the current step's hole; at index -1 getOrNull yields none.
            val shown = if (nextMode) listOfNotNull(items.getOrNull(index)) else items
            shown.forEach { (it.shape ?: RectLightShape()).draw(canvas, boundsOf(it.target), clear) }
            canvas.restoreToCount(layer)
        }
    }
}
