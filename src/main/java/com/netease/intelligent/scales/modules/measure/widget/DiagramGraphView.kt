package com.netease.intelligent.scales.modules.measure.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.OverScroller
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.scales.R
import java.util.Date

/**
 * Custom View for Diagram chart
 */
class DiagramGraphView : View, GestureDetector.OnGestureListener {
    private val COUNT_ITEM_PER_PAGE = 7 /* 每屏显示的数量 */
    private val COUNT_PADDING_LEFT = 1 /* 左侧预留的数量 */
    private val COUNT_PADDING_RIGHT = 1 /* 右侧预留的数量 */

    private val SIZE_POINT_OUT = UIUtils.dip2px(4).toFloat()
    private val COLOR_POINT_OUT by lazy { resources.getColor(R.color.brand_blue) }
    private val SIZE_POINT_IN = UIUtils.dip2px(2).toFloat()
    private val COLOR_POINT_IN = Color.WHITE
    private val SIZE_POINT_LINE = UIUtils.dip2px(1).toFloat()
    private val COLOR_POINT_LINE = Color.parseColor("#3E3084FC")
    private val COLOR_VALUE by lazy { resources.getColor(R.color.brand_blue) }
    private val SIZE_VALUE_TEXT = UIUtils.sp2px(13).toFloat()
    private val SIZE_VALUE_PADDING = UIUtils.dip2px(4).toFloat()
    private val SMOOTHNESS = 0.3f

    private val SIZE_GRAPH = UIUtils.dip2px(1).toFloat()
    private val COLOR_GRAPH by lazy { resources.getColor(R.color.brand_blue) }
    private val SIZE_GRAPH_SHADOW_BLUR = 20f
    private val SIZE_GRAPH_SHADOW_OFFSET_X = UIUtils.dip2px(0)
    /**
     * The negative offset moves the curve shadow upward.
     */
    private val SIZE_GRAPH_SHADOW_OFFSET_Y = UIUtils.dip2px(-6)
    private val COLOR_GRAPH_SHADOW = Color.parseColor("#290204BA")
    private val COLOR_GRAPH_FILL = intArrayOf(Color.parseColor("#3D303AB2"), Color.parseColor("#00303AB2"))

    private val SIZE_SCALE = UIUtils.dip2px(8).toFloat()
    private val SIZE_SCALE_TEXT = UIUtils.sp2px(8).toFloat()
    private val COLOR_SCALE = Color.parseColor("#727F84")
    private val SIZE_TIME_TEXT = UIUtils.sp2px(8).toFloat()
    private val COLOR_TIME = Color.parseColor("#0946A6")
    private val SIZE_SCALE_PADDING = UIUtils.dip2px(2)
    private val SIZE_TIME_PADDING = UIUtils.dip2px(4)
    private val SIZE_GUIDES_PADDING = UIUtils.dip2px(4)
    private val SIZE_GUIDES_TEXT = UIUtils.sp2px(8).toFloat()
    private val SIZE_GUIDES = UIUtils.dip2px(1).toFloat()

    private val SIZE_SELECT_SHADOW = UIUtils.dip2px(4).toFloat()
    private val SIZE_SELECT_SHADOW_OFFSET_X = UIUtils.dip2px(0)
    private val SIZE_SELECT_SHADOW_OFFSET_Y = UIUtils.dip2px(1)
    private val COLOR_SELECT_SHADOW = Color.parseColor("#33000000")
    private val SIZE_SELECT_OUT = UIUtils.dip2px(10).toFloat()
    private val COLOR_SELECT_OUT = Color.WHITE
    private val SIZE_SELECT_IN = UIUtils.dip2px(6).toFloat()
    private val COLOR_SELECT_IN by lazy { resources.getColor(R.color.brand_blue) }
    private val DRAWABLE_SELECT_CLICKABLE = R.drawable.ic_history_delete

    private val GRAPH_ANIMATION_DURATION = 600L
    private val GRAPH_ANIMATION_START_DELAY = 200L

    private val mItemList = arrayListOf<Item>()
    private val mGuidesList = arrayListOf<Guides>()
    private var mIsScaleShown = true
    private var mValuePointList = arrayListOf<PointF>()
    private var mControlPointList = arrayListOf<PointF>()
    private var mTimeDateTextList = arrayListOf<String>()
    private var mTimeHourTextList = arrayListOf<String>()
    private var mMaxScrollX: Int = 0
    private var mFullScrollRightFlag = false
    private var mSelectClickableRect: Rect? = null

    private var mSelectIndex = -1
    private var mIsPointChange = true
    private var mGraphAnimator: Animator? = null

    private val mPaint = Paint()
    private val mTextPaint = Paint()
    private val mClearPaint = Paint()
    private val mPath = Path()

    private var mColumnWidth = 0f
    private var mPaddingTop = 0f
    private var mUnit: String? = null
    private var mGraphRadio = 1f

    private var mSelectClickListener: OnSelectClickListener? = null

    private val mScroller by lazy {
        OverScroller(context)
    }
    private val mGestureDetector by lazy {
        GestureDetector(context, this)
    }

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    /**
     * Initialize the control. This code is in a separate method so that it can be
     * called from all constructors.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            // Retrieve the styled attributes.
            val a = context.obtainStyledAttributes(attrs, R.styleable.GraphView)
            mIsScaleShown = a.getBoolean(R.styleable.GraphView_isScaleShown, mIsScaleShown)
            // The typed array must be recycled after reading.
            a.recycle()
        }
        // Software rendering is kept because the graph and the selected point use setShadowLayer
        // on paths and circles, which hardware-accelerated canvases ignore on older platform
        // versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        mPaint.isAntiAlias = true
        mTextPaint.isAntiAlias = true
        mClearPaint.isAntiAlias = true
        mClearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        mClearPaint.style = Paint.Style.FILL

        // path fill type
        mPath.fillType = Path.FillType.WINDING
    }

    /**
     * Override to respond to changes in the size of the view.
     *
     * @param w    Current width of this view.
     * @param h    Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The cached points depend on the size and must be rebuilt on the next draw.
        mIsPointChange = true
    }

    fun setItems(itemList: List<Item>) {
        mItemList.clear()
        mItemList.addAll(itemList)
        // Sorted by time so points run left to right chronologically.
        mItemList.sortBy {
            it.time
        }
        mIsPointChange = true
        // A layout pass is needed because mMaxScrollX is recomputed in onMeasure from the item
        // count.
        requestLayout()
    }

    fun selectItem(index: Int) {
        mSelectIndex = index
        invalidate()
    }

    fun setUnit(unit: String?) {
        mUnit = unit
        invalidate()
    }

    /**
     * 添加参考线
     * @param guides 参考线
     */
    fun addGuides(guides: Guides) {
        mGuidesList.add(guides)
        mIsPointChange = true
        invalidate()
    }

    /**
     * 添加全部参考线
     * @param guides 参考线数组
     */
    fun addGuidesList(guides: List<Guides>) {
        mGuidesList.addAll(guides)
        mIsPointChange = true
        invalidate()
    }

    /**
     * 清除参考线
     */
    fun clearGuides() {
        mGuidesList.clear()
        mIsPointChange = true
        invalidate()
    }

    /**
     * 滚动到最左/最右
     * @param direction  FOCUS_LEFT向前，FOCUS_RIGHT向后
     */
    fun fullScroll(direction: Int) {
        when (direction) {
            View.FOCUS_LEFT -> {
                scrollX = 0
                invalidate()
            }

            View.FOCUS_RIGHT -> {
                if (mMaxScrollX > 0) {
                    scrollX = mMaxScrollX
                } else {
                    // Before the first measure the maximum is unknown, so the right scroll is
                    // deferred to onMeasure.
                    mFullScrollRightFlag = true
                }
                invalidate()
            }
        }
    }

    @Suppress("unused")
    fun setScaleShown(isScaleShown: Boolean) {
        mIsScaleShown = isScaleShown
        invalidate()
    }

    @Suppress("unused")
    fun setOnSelectClickListener(listener: OnSelectClickListener?) {
        mSelectClickListener = listener
    }

    fun startGraphAnimation() {
        // Flatten the curve first so it stays at the bottom during the start delay instead of
        // showing the final shape.
        setGraphRadio(0f)
        mGraphAnimator?.cancel()
        // ObjectAnimator finds setGraphRadio/getGraphRadio from the name "GraphRadio", so renaming
        // those methods silently stops the animation.
        val newAnimator = ObjectAnimator.ofFloat(this, "GraphRadio", 1f)
        newAnimator.startDelay = GRAPH_ANIMATION_START_DELAY
        newAnimator.duration = GRAPH_ANIMATION_DURATION
        newAnimator.interpolator = AccelerateDecelerateInterpolator()
        newAnimator.start()
        mGraphAnimator = newAnimator
    }

    /**
     * View measure
     * @param widthMeasureSpec  Horizontal space requirements as imposed by the parent.
     *                          The value description see View.MeasureSpec
     * @param heightMeasureSpec Vertical space requirements as imposed by the parent.
     *                          The value description see View.MeasureSpec
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // calculate max scrollX value
        mMaxScrollX = Math.max(0, (mItemList.size + 3) * measuredWidth / COUNT_ITEM_PER_PAGE - measuredWidth)
        val scrollX = mMaxScrollX
        // move view to correct position after measure
        when {
            // Applies a right scroll that fullScroll requested before the first measure, when
            // mMaxScrollX was still 0.
            mFullScrollRightFlag -> {
                this.scrollX = scrollX
                mFullScrollRightFlag = false
            }
            // Keeps the position in range when the item count or the width shrinks.
            this.scrollX > scrollX -> {
                this.scrollX = scrollX
            }
        }
        // update columnWidth value
        mColumnWidth = measuredWidth.toFloat() / COUNT_ITEM_PER_PAGE
    }

    /** Draw View
     * @param canvas Canvas the own draw object
     */
    override fun onDraw(canvas: Canvas) {
        // if there is no data or the view has no size, don't need to draw
        if (width == 0 || height == 0 || mItemList.isEmpty()) return

        // update paddingTop value
        val bitmap = resources.getDrawable(DRAWABLE_SELECT_CLICKABLE)
        // Reserves room above the highest point for the selected circle, the value text and the
        // delete icon drawn above it.
        mPaddingTop = SIZE_SELECT_OUT + SIZE_VALUE_PADDING + SIZE_VALUE_TEXT + SIZE_VALUE_PADDING + bitmap.intrinsicHeight

        // save current view bounds
        val scrollX = scrollX
        val layerRect = mPaint.run {
            // The layer covers only the visible window so the CLEAR paint in drawGraph erases
            // pixels of this layer alone, not whatever the view was drawn over.
            canvas.saveLayer(scrollX.toFloat(), 0f, (scrollX + width).toFloat(), height.toFloat(), this, Canvas.ALL_SAVE_FLAG)
        }
        canvas.translate(0f, mPaddingTop)
        val viewWidth = width.toFloat()
        val viewHeight = height - mPaddingTop
        // find minimum and maximum to calculate graph scalar
        val minItem = mItemList.minByOrNull { it.value }!!
        val maxItem = mItemList.maxByOrNull { it.value }!!
        val (min, max) = if (mGuidesList.isNotEmpty()) {
            val minGuides = mGuidesList.minByOrNull { it.value }!!
            val maxGuides = mGuidesList.maxByOrNull { it.value }!!
            Pair(Math.min(minItem.value, minGuides.value), Math.max(maxItem.value, maxGuides.value))
        } else {
            Pair(minItem.value, maxItem.value)
        }
        // Padding is 10% of the midpoint, not of the range, e.g. min 60 and max 70 give 6.5 and
        // bounds 53.5..76.5.
        val borderVertical = (min + max) / 2 * 0.1f
        val minBound = min - borderVertical
        val maxBound = max + borderVertical

        drawGraph(canvas, viewWidth, viewHeight, scrollX, maxBound, mColumnWidth, viewHeight / (maxBound - minBound))
        if (mIsScaleShown) {
            drawScale(canvas, viewWidth, viewHeight, scrollX, minBound, maxBound, viewHeight / (maxBound - minBound))
        }
        drawGuides(canvas, viewWidth, scrollX, maxBound, mColumnWidth, viewHeight / (maxBound - minBound))
        // restore save
        canvas.restoreToCount(layerRect)
    }

    /**
     * Draws graph
     * @param canvas Canvas the own draw object
     * @param width  view's width
     * @param height view's height
     * @param scroll scrollX value
     * @param max    bound maximum
     * @param scaleX column width
     * @param scaleY row height
     */
    private fun drawGraph(canvas: Canvas, width: Float, height: Float, scroll: Int, max: Float, scaleX: Float, scaleY: Float) {
        // Points are cached and rebuilt only after setItems, a guides change or a size change.
        if (mIsPointChange) {
            calculateValuePoint(mItemList, max, scaleX, scaleY)
            calculateControlPoint(mValuePointList)
            formatTimeText(mItemList)
            mIsPointChange = false
        }
        if (mValuePointList.isEmpty()) return
        // Reset each frame so a selection outside the drawn range leaves no stale tap target.
        mSelectClickableRect = null
        val pointList = mValuePointList
        val controlList = mControlPointList
        // calculate start point
        var start = Math.max(0, (scroll / scaleX - 2).toInt())
        // calculate end point
        val end = Math.min(pointList.size - 1, start + COUNT_ITEM_PER_PAGE + 4)
        // Shifts every point right by one reserved column, so point i sits at (i + 1) columns in
        // content coordinates.
        val pointOffset = scaleX * COUNT_PADDING_LEFT

        /** [PointF] has two dimensions x and y value */
        var point: PointF
        /** [PointF] for controlled curve cursor */
        var controlPoint1: PointF
        var controlPoint2: PointF
        val saveCount = canvas.save()
        canvas.translate(pointOffset, 0f)
        // build the closed curve path down to the bottom edge
        mPath.reset()
        point = pointList[start]
        // The path starts and ends on the bottom edge so it encloses the area under the curve for
        // the shadow and fill.
        mPath.moveTo(point.x, height)
        mPath.lineTo(point.x, calculateGraphRadioY(point.y, height))
        // The control list holds two entries per segment: index 2i is the right control of point i
        // and 2i+1 the left control of point i+1, so segment i runs from point i to point i+1.
        for (i in start * 2 until end * 2 step 2) {
            controlPoint1 = controlList[i]
            controlPoint2 = controlList[i + 1]
            point = pointList[i / 2 + 1]
            mPath.cubicTo(controlPoint1.x, calculateGraphRadioY(controlPoint1.y, height),
                    controlPoint2.x, calculateGraphRadioY(controlPoint2.y, height),
                    point.x, calculateGraphRadioY(point.y, height))
        }
        point = pointList[end]
        mPath.lineTo(point.x, height)
        // draw path with shadow
        mPaint.style = Paint.Style.FILL
        mPaint.color = COLOR_GRAPH_SHADOW
        mPaint.setShadowLayer(SIZE_GRAPH_SHADOW_BLUR, SIZE_GRAPH_SHADOW_OFFSET_X.toFloat(), SIZE_GRAPH_SHADOW_OFFSET_Y.toFloat(), COLOR_GRAPH_SHADOW)
        canvas.drawPath(mPath, mPaint)
        mPaint.clearShadowLayer()
        // clear the area inside the path so only the shadow remains outside
        canvas.drawPath(mPath, mClearPaint)
        // fill path with gradient, then stroke the curve
        mPaint.style = Paint.Style.FILL
        // The paint still holds the translucent shadow colour; its alpha would also scale the
        // gradient shader, so it is reset to opaque first.
        mPaint.alpha = 255
        mPaint.shader = LinearGradient(0f, 0f, 0f, height, COLOR_GRAPH_FILL, null, Shader.TileMode.CLAMP)
        canvas.drawPath(mPath, mPaint)
        mPaint.shader = null
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = SIZE_GRAPH
        mPaint.color = COLOR_GRAPH
        canvas.drawPath(mPath, mPaint)

        for (i in start..end) {
            val item = mItemList[i]
            point = pointList[i]
            // draw point line
            mPaint.strokeWidth = SIZE_POINT_LINE
            mPaint.color = COLOR_POINT_LINE
            canvas.drawLine(point.x, calculateGraphRadioY(point.y, height), point.x, height, mPaint)
            // draw point
            mPaint.style = Paint.Style.FILL
            mPaint.color = COLOR_POINT_OUT
            canvas.drawCircle(point.x, calculateGraphRadioY(point.y, height), SIZE_POINT_OUT, mPaint)
            mPaint.color = COLOR_POINT_IN
            canvas.drawCircle(point.x, calculateGraphRadioY(point.y, height), SIZE_POINT_IN, mPaint)
            // draw value
            mTextPaint.color = COLOR_VALUE
            mTextPaint.textSize = SIZE_VALUE_TEXT
            mTextPaint.textAlign = Paint.Align.CENTER
            canvas.drawText(String.format("%.1f%s", item.value, mUnit
                    ?: ""), point.x, calculateGraphRadioY(point.y - SIZE_SELECT_OUT - SIZE_VALUE_PADDING, height), mTextPaint)
            // draw time
            mTextPaint.color = COLOR_TIME
            mTextPaint.textSize = SIZE_TIME_TEXT
            mTextPaint.textAlign = Paint.Align.LEFT
            // The first list holds hour:minute on the bottom line; the second holds month and day
            // one text line above it.
            canvas.drawText(mTimeDateTextList[i], point.x + SIZE_TIME_PADDING, height - SIZE_TIME_PADDING, mTextPaint)
            val textHeight = mTextPaint.fontMetrics.bottom - mTextPaint.fontMetrics.top
            canvas.drawText(mTimeHourTextList[i], point.x + SIZE_TIME_PADDING, height - textHeight - SIZE_TIME_PADDING * 2, mTextPaint)
            // draw select point
            if (mSelectIndex == i) {
                // draw select bg
                mPaint.setShadowLayer(SIZE_SELECT_SHADOW, SIZE_SELECT_SHADOW_OFFSET_X.toFloat(), SIZE_SELECT_SHADOW_OFFSET_Y.toFloat(), COLOR_SELECT_SHADOW)
                mPaint.color = COLOR_SELECT_OUT
                canvas.drawCircle(point.x, calculateGraphRadioY(point.y, height), SIZE_SELECT_OUT, mPaint)
                mPaint.clearShadowLayer()
                // draw select
                mPaint.color = COLOR_SELECT_IN
                canvas.drawCircle(point.x, calculateGraphRadioY(point.y, height), SIZE_SELECT_IN, mPaint)
                val drawable = resources.getDrawable(DRAWABLE_SELECT_CLICKABLE)
                val posX = (point.x - drawable.intrinsicWidth / 2).toInt()
                val posY = calculateGraphRadioY(point.y - SIZE_SELECT_OUT - SIZE_VALUE_PADDING * 2 - SIZE_VALUE_TEXT - drawable.intrinsicHeight, height).toInt()
                // Stored in translated content coordinates; onSingleTapUp converts the touch into
                // the same space before testing it.
                mSelectClickableRect = Rect(posX, posY, posX + drawable.intrinsicWidth, posY + drawable.intrinsicHeight)
                drawable.setBounds(mSelectClickableRect!!.left, mSelectClickableRect!!.top, mSelectClickableRect!!.right, mSelectClickableRect!!.bottom)
                drawable.draw(canvas)
            }
        }

        // restore graph save
        canvas.translate(-scaleX * COUNT_PADDING_LEFT, 0f)
        canvas.restoreToCount(saveCount)
    }

    /**
     * Draws scale
     * @param canvas Canvas the own draw object
     * @param width  view's width
     * @param height view's height
     * @param scroll scrollX value
     * @param min    bound minimum
     * @param max    bound maximum
     * @param scaleY row height
     */
    private fun drawScale(canvas: Canvas, width: Float, height: Float, scroll: Int, min: Float, max: Float, scaleY: Float) {
        var scalarHeight = 120f
        scalarHeight = Math.min(scalarHeight, height)
        var scaleStart = 1f
        // Doubles until a labelled step spans at least 120 px (or the graph height), e.g. 10 px
        // per unit gives 16, so labels every 16 and short ticks every 8.
        while (scaleStart * scaleY < scalarHeight) {
            scaleStart *= 2
        }
        // Ticks count from the truncated minimum, so labels fall on whole numbers offset from it.
        val scaleOffset = min.toInt().toFloat()
        val scaleStep = scaleStart / 2
        mPaint.color = COLOR_SCALE
        mTextPaint.color = COLOR_SCALE
        mTextPaint.textSize = SIZE_SCALE_TEXT
        mTextPaint.textAlign = Paint.Align.RIGHT
        var value = scaleOffset + scaleStep
        while (value < max) {
            val posY = (max - value) * scaleY
            val textSize: Float
            // labelled long ticks on whole scale steps, short ticks in between
            if ((value - scaleOffset) % scaleStart != 0f) {
                textSize = SIZE_SCALE * 2 / 3
            } else {
                textSize = SIZE_SCALE
                drawTextCenterVertical(canvas, String.format("%.0f", value), width - textSize - SIZE_SCALE_PADDING + scroll, posY, mTextPaint)
            }
            // Adding scroll keeps the scale pinned to the right edge of the screen while the
            // content scrolls.
            canvas.drawLine(width - textSize + scroll, posY, width + scroll, posY, mPaint)
            value += scaleStep
        }
    }

    /**
     * Draws guides
     * @param canvas Canvas the own draw object
     * @param width  view's width
     * @param scroll scrollX value
     * @param max    bound maximum
     * @param scaleX column width
     * @param scaleY row height
     */
    private fun drawGuides(canvas: Canvas, width: Float, scroll: Int, max: Float, scaleX: Float, scaleY: Float) {
        // The guide never starts left of the reserved first column.
        val left = Math.max(scroll.toFloat(), scaleX * COUNT_PADDING_LEFT)
        // Ends one column before the visible right edge to leave room for the title; when
        // overscrolled past mMaxScrollX it shifts left by the overshoot.
        val right = scroll + width + Math.min(0f, mMaxScrollX - scroll - (COUNT_PADDING_RIGHT - 1) * scaleX) - scaleX
        val delta = scroll - scaleX * COUNT_PADDING_LEFT
        val phase = Math.max(delta, 0f)
        // The phase follows the scroll so the dash pattern stays fixed to the content instead of
        // sliding with the screen.
        mPaint.pathEffect = DashPathEffect(floatArrayOf(16f, 8f), phase)
        mPaint.strokeWidth = SIZE_GUIDES
        mPaint.style = Paint.Style.STROKE
        mTextPaint.textAlign = Paint.Align.LEFT
        mTextPaint.textSize = SIZE_GUIDES_TEXT
        mGuidesList.forEach { guides ->
            val posY = (max - guides.value) * scaleY
            mPath.reset()
            mPath.moveTo(left, posY)
            mPath.lineTo(right, posY)
            mPaint.color = guides.color
            canvas.drawPath(mPath, mPaint)
            mTextPaint.color = guides.color
            // Multi-line titles are drawn one line height plus padding below each other, starting
            // at the guide.
            val titleList = guides.title.split("\n")
            var titleOffset = 0
            titleList.forEach {
                drawTextCenterVertical(canvas, it, right + SIZE_GUIDES_PADDING, posY + titleOffset, mTextPaint)
                titleOffset += (mTextPaint.fontMetrics.bottom - mTextPaint.fontMetrics.top + SIZE_GUIDES_PADDING).toInt()
            }
        }
        mPaint.pathEffect = null
    }

    /** View Animation Calculate Scroll Value */
    override fun computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.currX, 0)
            postInvalidate()
        }
    }

    /** View Touches Handler
     * @param event [MotionEvent] event to describe the user movement
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Returns any overscroll from onScroll back into 0..mMaxScrollX when the finger lifts.
            mScroller.springBack(scrollX, 0, 0, mMaxScrollX, 0, 0)
            invalidate()
        }
        return mGestureDetector.onTouchEvent(event)
    }

    /** View Touches Handler
     * @param motionEvent [MotionEvent] event to describe the user movement
     */
    override fun onDown(motionEvent: MotionEvent): Boolean {
        // Stops a running fling; returning true is required for the detector to deliver the
        // following scroll and tap callbacks.
        mScroller.forceFinished(true)
        return true
    }

    /** View Touches Handler
     * @param motionEvent [MotionEvent] event to describe the user movement
     */
    override fun onShowPress(motionEvent: MotionEvent) {
        // not implement
    }

    /** View Touches Handler
     * @param motionEvent [MotionEvent] event to describe the user movement
     */
    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
        // Converts the touch into graph coordinates: add the scroll, remove the reserved column
        // and the top padding.
        val selectPoint = PointF(motionEvent.x + scrollX - mColumnWidth * COUNT_PADDING_LEFT, motionEvent.y - mPaddingTop)
        // A tap on the delete icon of the selected point goes to the listener and keeps the
        // selection.
        if (mSelectIndex >= 0 && mSelectClickableRect?.contains(selectPoint.x.toInt(), selectPoint.y.toInt()) == true) {
            mSelectClickListener?.onClick(mSelectIndex)
            return true
        }
        // Picks the first point within half a column horizontally whose circle top is at or above
        // the tap; -1 clears the selection. The test uses the final positions, not the animated
        // ones.
        mSelectIndex = mValuePointList.indexOfFirst { value ->
            value.y - SIZE_SELECT_OUT <= selectPoint.y && Math.abs(value.x - selectPoint.x) < (mColumnWidth / 2)
        }
        invalidate()
        return true
    }

    /** View Touches Handler
     * @param e1         [MotionEvent] The first down motion event that started the fling.
     * @param e2         [MotionEvent] The move motion event that triggered the current onFling.
     * @param velocityX On X axis fling amount
     * @param velocityY On Y axis fling amount
     */
    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // GestureDetector.OnGestureListener
        mScroller.fling(scrollX, 0, -velocityX.toInt(), 0,
                0, mMaxScrollX, 0, 0,
                (mColumnWidth / 2).toInt(), 0)
        invalidate()
        return true
    }

    /** View Touches Handler
     * @param motionEvent  [MotionEvent] event to describe the user starting a long press.
     */
    override fun onLongPress(motionEvent: MotionEvent) {
        // not implement
    }

    /** View Touches Handler
     * @param e1         [MotionEvent] The first down motion event that started the scrolling.
     * @param e2         [MotionEvent] The move motion event that triggered the current onScroll.
     * @param distanceX On X axis scroll amount
     * @param distanceY On Y axis scroll amount
     *
     */
    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // Dragging may overscroll by half a column at either end.
        val maxOffset = (mColumnWidth / 2).toInt()
        val maxScrollX = mMaxScrollX + maxOffset
        val minScrollX = -maxOffset
        scrollTo(Math.max(minScrollX, Math.min((scrollX + distanceX).toInt(), maxScrollX)), 0)
        return true
    }

    /**
     * Calculates value points of a list of [Item]
     * @param itemList A list of Items
     * @param max      bound maximum
     * @param scaleX   column width
     * @param scaleY   row height
     */
    private fun calculateValuePoint(itemList: List<Item>, max: Float, scaleX: Float, scaleY: Float) {
        mValuePointList.clear()
        itemList.onEachIndexed { index, weight ->
            val posY = (max - weight.value) * scaleY
            // Points are spaced one column apart by index, not by the time between items.
            mValuePointList.add(PointF(index * scaleX, posY))
        }
    }

    /**
     * Calculates control points of a list of value points.
     * @param pointList A list of PointF
     */
    private fun calculateControlPoint(pointList: List<PointF>) {
        mControlPointList.clear()
        // A single point gets no control points, which leaves the curve loop in drawGraph empty.
        if (pointList.size <= 1) return
        pointList.forEachIndexed { index, point ->
            if (index == 0) {
                val rightPoint = pointList[index + 1]
                val x = point.x + SMOOTHNESS * (rightPoint.x - point.x)
                val y = point.y
                mControlPointList.add(PointF(x, y))
            } else if (index == pointList.size - 1) {
                val leftPoint = pointList[index - 1]
                val x = point.x - SMOOTHNESS * (point.x - leftPoint.x)
                val y = point.y
                mControlPointList.add(PointF(x, y))
            } else {
                val leftPoint = pointList[index - 1]
                val rightPoint = pointList[index + 1]
                // Inner points use the slope of the chord between both neighbours, so the curve is
                // smooth through the point. Columns are equally spaced, so the divisor is nonzero
                // whenever the width is.
                val k = (rightPoint.y - leftPoint.y) / (rightPoint.x - leftPoint.x)
                val b = point.y - point.x * k

                // E.g. with 100 px columns the controls sit 30 px to the left and right along that
                // slope.
                var x = point.x - SMOOTHNESS * (point.x - leftPoint.x)
                var y = k * x + b
                mControlPointList.add(PointF(x, y))
                x = point.x + SMOOTHNESS * (rightPoint.x - point.x)
                y = k * x + b
                mControlPointList.add(PointF(x, y))
            }
        }
    }

    /**
     * Format time for example: "7月12日"and "23:50"
     * @param itemList a list of items
     */
    private fun formatTimeText(itemList: List<Item>) {
        mTimeDateTextList.clear()
        mTimeHourTextList.clear()
        itemList.forEachIndexed { _, item ->
            mTimeDateTextList.add(String.format("%tR", item.time))
            mTimeHourTextList.add(String.format("%tm月%td日", item.time, item.time))
        }
    }

    /**
     * Draw text at (x, y), with y at the vertical center of the text
     * @param canvas the own draw object
     * @param text the text to be drawn
     * @param x the x-coordinate of the origin of the text being drawn
     * @param y the y-coordinate of the vertical center of the text being drawn
     * @param paint the paint used for the text (e.g. color, size, style)
     */
    private fun drawTextCenterVertical(canvas: Canvas, text: String, x: Float, y: Float, paint: Paint) {
        val scalarPoint = paint.fontMetrics
        // Moves the baseline down from the centre, e.g. top -10 and bottom 3 give 13 / 2 - 3 = 3.5
        // px.
        canvas.drawText(text, x, y + ((scalarPoint.bottom - scalarPoint.top) / 2 - scalarPoint.bottom), paint)
    }

    private fun calculateGraphRadioY(y: Float, height: Float): Float {
        // Scales the distance from the bottom edge, e.g. height 300, y 100, radio 0.5 gives 200;
        // radio 0 puts every point on the bottom.
        return height - (height - y) * mGraphRadio
    }

    fun setGraphRadio(radio: Float) {
        mGraphRadio = radio
        invalidate()
    }

    fun getGraphRadio(): Float {
        return mGraphRadio
    }

    // Bean
    class Item(val value: Float, val time: Date)
    class Guides(val title: String, val value: Float, val color: Int)

    // Interface
    interface OnSelectClickListener {
        fun onClick(index: Int)
    }
}
