/*
 * An ImageView that lets the user pan, pinch-zoom and double-tap-zoom its image through one extra
 * Matrix, which onDraw applies to the canvas before the normal fit-centre drawing. Touch events go
 * to a GestureDetector and a ScaleGestureDetector, and their callbacks turn scrolls, pinches and
 * double taps into pre-multiplied translate and scale steps on that matrix. Because each step is
 * pre-multiplied, screen distances and focus points are first shifted by the current translation
 * and divided by the current scale. When a pinch ends outside the 1 to 2 range, an animation eases
 * the scale back to the nearest limit.
 */
package com.netease.intelligent.base.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView

class ScaleImageView : ImageView, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
    ScaleGestureDetector.OnScaleGestureListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Bounds for the matrix scale, where 1 is the plain fit-centre size; pinches may pass them,
     * and onScaleEnd animates back inside.
     */
    private val SCALE_MAX = 2f
    private val SCALE_MIN = 1f
    private val ANIMATION_DURATION = 300L
    private val mMatrix = Matrix()
    /**
     * Held so that any new animation cancels the running one; both animate methods share it, so
     * two frame loops never multiply the matrix at once.
     */
    private var lastAnimator : Animator? = null

    /**
     * Created on first touch, with this view as the listener for every callback below.
     */
    private val mGestureDetector by lazy {
        GestureDetector(context, this)
    }

    private val mScaleGestureDetector by lazy {
        ScaleGestureDetector(context, this)
    }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    /**
     * 真实缩放
     */
    fun preScale(scale: Float) {
        mMatrix.preScale(scale, scale)
        invalidate()
    }

    /**
     * 指定点缩放
     */
    fun preScale(scale: Float, focusX: Float, focusY: Float) {
        mMatrix.preScale(scale, scale, focusX, focusY)
        invalidate()
    }

    /**
     * Reads only the x scale entry; the gestures here always scale x and y alike and never rotate.
     */
    fun getScale(): Float {
        val values = FloatArray(9)
        mMatrix.getValues(values)
        return values[0]
    }

    /**
     * 真实偏移
     */
    fun preTranslate(translateX: Float, translateY: Float) {
        mMatrix.preTranslate(translateX, translateY)
        invalidate()
    }

    /**
     * 获取偏移量
     */
    fun getTranslate(): FloatArray {
        val values = FloatArray(9)
        mMatrix.getValues(values)

        return floatArrayOf(values[2], values[5])
    }

    /**
     * 重置
     */
    fun reset() {
        mMatrix.reset()
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        // Concatenating before super.onDraw places the zoom and pan on top of the ImageView's own
        // fit-centre drawing.
        canvas?.concat(mMatrix)
        super.onDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        mGestureDetector.onTouchEvent(event)
        mScaleGestureDetector.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            onUp(event)
        }
        // Returning true keeps the move and up events of the same gesture coming to this view.
        return true
    }

    private fun onUp(e: MotionEvent) {
    }

    /**
     * GestureDetector needs true here to go on to report scrolls and double taps.
     */
    override fun onDown(e: MotionEvent?): Boolean {
        return true
    }

    override fun onShowPress(e: MotionEvent?) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    /**
     * 滑动
     */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        val currentScale = getScale()
        // Scroll distances are screen pixels, and pre-translation is in unscaled units; at scale
        // 2, a 10-pixel drag becomes a shift of 5, which shows as 10 pixels on screen.
        val translateX = -distanceX / currentScale
        val translateY = -distanceY / currentScale
        preTranslate(translateX, translateY)

        return true
    }

    override fun onLongPress(e: MotionEvent?) {
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent?,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return false
    }

    override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
        return false
    }

    /**
     * 双击
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        val currentScale = getScale()
        val (translateX, translateY) = getTranslate()
        // Maps the tap into unscaled coordinates: with scale 2 and translation -100, a tap at x
        // 300 gives focus 200.
        val focusX = (e.x - translateX) / currentScale
        val focusY = (e.y - translateY) / currentScale
        // Toggles between the limits: anything below 2 zooms to 2, and 2 or more returns to 1,
        // with the tapped point kept still on screen.
        if (currentScale < SCALE_MAX) {
            mMatrix.preScale(SCALE_MAX / currentScale, SCALE_MAX / currentScale, focusX, focusY)
            invalidate()
        } else {
            mMatrix.preScale(SCALE_MIN / currentScale, SCALE_MIN / currentScale, focusX, focusY)
            invalidate()
        }

        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
        return false
    }


    /**
     * 缩放
     */
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val currentScale = getScale()
        val (translateX, translateY) = getTranslate()
        // scaleFactor is the change since the last event, so multiplying it in each time builds
        // the whole pinch, with no clamping until the pinch ends.
        preScale(detector.scaleFactor, (detector.focusX - translateX) / currentScale, (detector.focusY - translateY) / currentScale)
        return true
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        val currentScale = getScale()
        val (translateX, translateY) = getTranslate()
        val focusX = (detector.focusX - translateX) / currentScale
        val focusY = (detector.focusY - translateY) / currentScale
        // 超出范围缩放还原
        if (currentScale > SCALE_MAX) {
            animateScaleTo(SCALE_MAX, focusX, focusY)
        } else if (currentScale < SCALE_MIN) {
            animateScaleTo(SCALE_MIN, focusX, focusY)
        }
    }

    private fun animateScaleTo(scale: Float, focusX: Float? = null, focusY: Float? = null) {
        val startScale = getScale()
        val endScale = scale

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener {
            val currentScale = it.animatedValue as Float
            val scaleValue = startScale + (endScale - startScale) * currentScale
            // Each frame sets an absolute target scale and divides by the present one, because
            // preScale multiplies; going from 3 to 2, halfway gives a target of 2.5 and a factor
            // of 2.5 / 3.
            val scaleFactor = scaleValue / getScale()
            if ((focusX != null) && (focusY != null)) {
                mMatrix.preScale(scaleFactor, scaleFactor, focusX, focusY)
                invalidate()
            } else {
                mMatrix.preScale(scaleFactor, scaleFactor)
                invalidate()
            }


        }
        animator.duration = ANIMATION_DURATION // 设置动画样式
        animator.interpolator = AccelerateDecelerateInterpolator()
        lastAnimator?.cancel()
        animator.start()
        lastAnimator = animator
    }

    /**
     * Runs through the same lastAnimator, so starting it cancels a running scale animation.
     */
    private fun animateTranslateTo(translateX: Float, translateY: Float) {
        getScale()
        val (startX, startY) = getTranslate()

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener {
            it.animatedValue as Float
        }
        animator.duration = ANIMATION_DURATION // 设置动画样式
        animator.interpolator = AccelerateDecelerateInterpolator()
        lastAnimator?.cancel()
        animator.start()
        lastAnimator = animator
    }
}
