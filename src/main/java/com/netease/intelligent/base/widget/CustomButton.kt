/*
 * Shows a Button whose text can be swapped for a spinning loading image and later restored.
 * Starting the spinner saves the current text and shows one character carrying a RotateImageSpan.
 * An RxJava interval then advances the span's angle and asks for a redraw on each tick. Stopping
 * it disposes the interval and puts the saved text back. While loading, outside setText calls are
 * ignored, and detaching from the window disposes the timer.
 */
package com.netease.intelligent.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.util.AttributeSet
import android.widget.Button
import android.widget.TextView

import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.L

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class CustomButton : Button {

    val LOADING_DRAWABLE: Int = R.drawable.ic_loading
    private val LOADING_ROTATE_DEGREES: Float = 30f
    /**
     * Tick period in milliseconds; at 30 degrees per tick, a full turn takes 12 ticks, or 480 ms.
     */
    private val LOADING_ROTATE_INITIAL: Long = 40

    /**
     * Lazy, so the drawable is loaded on the first loading call, and the same span is reused on
     * every later one.
     */
    private val mRotateImageSpan: RotateImageSpan by lazy {
        val drawable: Drawable = resources.getDrawable(LOADING_DRAWABLE)
        return@lazy RotateImageSpan(drawable)
    }

    private var mLoadingFlag: Boolean = false
    private var mOriginalText: CharSequence? = null

    private var mLoadingDisposable: Disposable? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun isLoading(): Boolean {
        return mLoadingFlag
    }

    fun showLoading() {
        showLoadingImpl()
    }

    fun hideLoading() {
        hideLoadingImpl()
    }

    /**
     * While loading, new text is dropped rather than queued, so hiding restores the text saved
     * when loading began.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        if (!mLoadingFlag) {
            super.setText(text, type)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mLoadingDisposable?.dispose()
    }


    private fun showLoadingImpl() {
        if (!mLoadingFlag) {
            mOriginalText = text
            // Resets the angle so each loading run starts upright.
            mRotateImageSpan.degrees = 0f
            // A single placeholder character carries the rotating loading image
            val span = SpannableString("0")
            span.setSpan(mRotateImageSpan, 0, span.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // Must run before the flag is set, or the setText override would drop the placeholder.
            setText(span)
            // Tick n sets the angle to n*30 mod 360, so tick 13 gives 390 % 360 = 30. Callbacks
            // run on the io scheduler, which is why postInvalidate is used rather than invalidate.
            mLoadingDisposable = Flowable.interval(LOADING_ROTATE_INITIAL,
                    TimeUnit.MILLISECONDS, Schedulers.io())
                    .doOnNext { mRotateImageSpan.degrees = it * LOADING_ROTATE_DEGREES % 360f }
                    .subscribe(
                            { _ -> postInvalidate() },
                            { t -> L.exception(t) })
            mLoadingFlag = true
        }
    }

    private fun hideLoadingImpl() {
        if (mLoadingFlag) {
            mLoadingDisposable?.dispose()
            // The flag is cleared before setText so the override lets the saved text through.
            mLoadingFlag = false
            setText(mOriginalText)
        }
    }

    private class RotateImageSpan(private val drawable: Drawable) : DynamicDrawableSpan() {

        var degrees: Float = 0f

        init {
            // Fixes the bounds at the drawable's intrinsic size, which the span uses for both
            // measuring and drawing.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }

        override fun getDrawable(): Drawable {
            return drawable
        }

        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
                          top: Int, y: Int, bottom: Int, paint: Paint) {
            val saveCount = canvas.save()
            // Pivots on the drawable's horizontal centre and the line's vertical middle; saving
            // and restoring the canvas keeps the rotation off later drawing.
            canvas.rotate(degrees, x + drawable.bounds.width() / 2, (top + bottom) / 2f)
            super.draw(canvas, text, start, end, x, top, y, bottom, paint)
            canvas.restoreToCount(saveCount)
        }
    }
}
