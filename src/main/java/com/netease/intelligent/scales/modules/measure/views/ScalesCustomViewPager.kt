/*
 * ViewPager whose swipe paging is off by default. While enableScroll is false, both touch
 * callbacks return false, so the pager neither intercepts nor consumes touches and its children
 * still receive them. Setting enableScroll to true restores normal ViewPager handling.
 */
package com.netease.intelligent.scales.modules.measure.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class ScalesCustomViewPager : ViewPager {
    var enableScroll: Boolean = false
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(
        context, attrs

    )

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (enableScroll) {
            super.onTouchEvent(event);
        }else{
            return false
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (enableScroll) {
            super.onInterceptTouchEvent(event);
        }else{
            return false
        }
    }

}
