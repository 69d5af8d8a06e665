/*
 * A tab strip built on CustomTabs that restyles the base strip in init and replaces its full-width
 * selection indicator with one inset from both tab edges. During a swipe the indicator slides
 * between the current and next tab, following the base class's current position and offset.
 */
package com.netease.intelligent.host.modules.shareequip.home.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.widget.CustomTabs
import com.netease.intelligent.host.R

class ShareEquipTabs : CustomTabs {

    constructor(context: Context) : super(context);

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    );

    override fun onDraw(canvas: Canvas) {
        // Hide the default indicator while the base class draws, then draw an inset one
        val savedIndicatorColor = indicatorColor
        indicatorColor = context.resources.getColor(R.color.transparent)
        super.onDraw(canvas);
        // The real color is restored right after the base draw so rectPaint and later frames use
        // it; if no child exists at currentPosition, only the base drawing remains.
        indicatorColor = savedIndicatorColor;
        rectPaint.color = indicatorColor;
        var left = 0f;
        var right = 0f;
        var childAt = tabsContainer.getChildAt(currentPosition) ?: return
        left = childAt.left.toFloat();
        right = childAt.right.toFloat();

        // While swiping, both edges are interpolated by the offset: with offset 0.25, current left
        // 0 and next left 200, left becomes 0.25*200 + 0.75*0 = 50 px. The bound check keeps the
        // last tab from reading a missing neighbour.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            var nextTab = tabsContainer.getChildAt(currentPosition + 1);
            val nextTabLeft = nextTab.left.toFloat();
            val nextTabRight = nextTab.right.toFloat();
            left = currentPositionOffset * nextTabLeft + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTabRight + (1f - currentPositionOffset) * right;
        }
        // The bar covers the bottom indicatorHeight pixels of the view and is pulled in by 20dp on
        // each side.
        canvas.drawRect(
            left + UIUtils.dip2px(20),
            height.toFloat() - indicatorHeight,
            right - UIUtils.dip2px(20),
            height.toFloat(),
            rectPaint
        );
    }

    /**
     * Runs as the base class's setup hook: tabs stretch to fill the width, divider and underline
     * are transparent, and the indicator is 2dp in brand blue under 18sp bold text, with sizes
     * converted to pixels through the display metrics.
     */
    override fun init() {
        val dm = resources.displayMetrics;
        setShouldExpand(true);
        setDividerColor(Color.TRANSPARENT);
        setUnderlineHeight(1);
        setUnderlineColorResource(R.color.transparent);
        setIndicatorHeight(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2f, dm
            ).toInt()
        );
        setTextSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 18f, dm
            ).toInt()
        );
        setTabTypefaceStyle(Typeface.BOLD);
        setIndicatorColor(resources.getColor(R.color.brand_blue));
        setSelectedTextColorResource(R.color.host_shareequip_tab);
    }
}
