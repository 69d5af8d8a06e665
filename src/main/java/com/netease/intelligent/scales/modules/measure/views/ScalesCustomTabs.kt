/*
 * Tab strip for the measure screen that restyles the base CustomTabs and draws its own indicator.
 * The indicator is a bitmap marker centred over the selected tab plus a bar, and both slide
 * between tabs while the pager scrolls. init sets transparent dividers and underline, zero
 * heights, the text size and the text colours. Each constructor calls initTab after super returns,
 * so the indicator colour and marker bitmap that initTab sets are what onDraw uses from then on.
 */
package com.netease.intelligent.scales.modules.measure.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import com.netease.intelligent.base.widget.CustomTabs
import com.netease.intelligent.scales.R

class ScalesCustomTabs : CustomTabs {
    private var mBitmap: Bitmap? = null
    private var mBitmapPaint: Paint? = null


    constructor(context: Context) : super(context) {
        initTab()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initTab()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context, attrs, defStyle

    ) {
        initTab()
    }

    /**
     * The bitmap paint takes the indicator colour so the marker matches the bar.
     */
    private fun initTab() {
        mBitmapPaint = Paint()
        val context = context;
        indicatorColor = context.resources.getColor(R.color.scales_measure_result_end)
        mBitmapPaint?.color = indicatorColor
        // Decoding can give null, so onDraw checks for it before drawing the marker.
        mBitmap = BitmapFactory
            .decodeResource(context.resources, R.drawable.scales_tab_selected_icon)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn in the layout editor or when there are no tabs.
        // getChildAt(currentPosition) below needs at least one child.
        if (isInEditMode || tabCount == 0) {
            return
        }
        val height = this.height

        // draw底部线
        rectPaint.color = underlineColor
        // The underline spans the full container width. With init setting underlineHeight to 0,
        // this rect has no height.
        canvas.drawRect(
            0f, (height - underlineHeight).toFloat(), tabsContainer.width
                .toFloat(), height.toFloat(), rectPaint
        )

        // draw 选中划线
        rectPaint.color = this.indicatorColor
        val currentTab = tabsContainer.getChildAt(
            currentPosition
        )
        var lineLeft = currentTab.left.toFloat()
        var lineRight = currentTab.right.toFloat()
        // While scrolling toward the next tab, both edges move linearly between the two tabs. For
        // example, offset 0.25 with current left 0 and next left 200 gives lineLeft 50. The last
        // tab has no next tab, so its edges stay put.
        if (currentPositionOffset > 0 && currentPosition < tabCount - 1) {
            val nextTab = tabsContainer.getChildAt(currentPosition + 1)
            val nextTabLeft = nextTab.left.toFloat()
            val nextTabRight = nextTab.right.toFloat()
            lineLeft = (currentPositionOffset * nextTabLeft + (1f - currentPositionOffset)
                    * lineLeft)
            lineRight = (currentPositionOffset * nextTabRight + (1f - currentPositionOffset)
                    * lineRight)
        }
        if (mBitmap != null) {
            // The marker is centred horizontally on the bar. Its top is the height minus the
            // bitmap height plus indicatorHeight, so when indicatorHeight is 0 its bottom sits on
            // the view's bottom edge.
            canvas.drawBitmap(
                mBitmap!!,
                ((lineRight + lineLeft) / 2 - (mBitmap!!.width / 2)),
                (height - mBitmap!!.height + indicatorHeight).toFloat(),
                mBitmapPaint
            )
        }
        // The bar is drawn after the marker, so it paints over the marker's bottom strip.
        canvas.drawRect(
            lineLeft, (height - indicatorHeight).toFloat(), lineRight,
            height.toFloat(), rectPaint
        )

        // draw divider
        dividerPaint.color = dividerColor
        var i = 0
        // This shadows tabCount with a value one smaller, so a divider is drawn right of every tab
        // except the last.
        val tabCount = tabCount - 1
        while (i < tabCount) {
            val tab = tabsContainer.getChildAt(i)
            canvas.drawLine(
                tab.right.toFloat(), dividerPadding.toFloat(), tab.right.toFloat(),
                (height - dividerPadding).toFloat(), dividerPaint
            )
            i++
        }
    }


    /**
     * Overrides the base styling with a transparent divider and underline, zero indicator height
     * and 14sp text converted to pixels for the current display.
     */
    override fun init() {
        val resources = resources
        val outMetrics = resources.displayMetrics
        dividerColor = Color.TRANSPARENT
        underlineHeight = 0
        underlineColorResource = R.color.transparent
        indicatorHeight = 0
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 14f, outMetrics
        ).toInt()
        indicatorColor = resources.getColor(R.color.brand_blue)
        textColorResource = R.color.blue_300_9BA2F7
        selectedTextColorResource = R.color.white
    }

    /**
     * Resets the selection to the first tab.
     */
    fun clear() {
        selectedPosition = 0
    }

}
