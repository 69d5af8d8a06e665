/*
 * Applies the app's fixed tab-strip styling each time a ViewPager is attached, on top of the base
 * strip's own setup.
 */
package com.netease.intelligent.base.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.viewpager.widget.ViewPager
import code.solution.widget.CustomPagerSlidingTabStrip
import com.netease.intelligent.base.R

open class CustomTabs : CustomPagerSlidingTabStrip {
    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}

    /**
     * Styling runs after super.setViewPager, so these values override whatever the base class set
     * while binding the pager.
     */
    override fun setViewPager(pager: ViewPager) {
        super.setViewPager(pager)
        this.init()
    }

    /**
     * Open so subclasses can change the styling; the fixed values 2 for the indicator and 14 for
     * the text are converted through the display metrics.
     */
    open fun init() {
        val dm = this.resources.displayMetrics
        this.shouldExpand = true
        this.dividerColor = 0
        this.underlineHeight = 1
        this.setUnderlineColorResource(0)
        val indicatorHeight = TypedValue.applyDimension(1, 2.0f, dm).toInt()
        this.indicatorHeight = indicatorHeight
        val textSize = TypedValue.applyDimension(2, 14.0f, dm).toInt()
        this.textSize = textSize
        this.indicatorColor = this.resources.getColor(R.color.brand_blue)
        this.setSelectedTextColorResource(R.color.widget_primary)
    }
}
