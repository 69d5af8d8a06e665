/*
 * Adds each page view from onCreateView to the container and removes it on destroy; the view
 * itself is the page key.
 */
package com.netease.intelligent.base.widget

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** A PagerAdapter whose pages are plain views made by [onCreateView]. */
abstract class BasePagerAdapter : PagerAdapter() {

    abstract fun onCreateView(container: ViewGroup, position: Int): View

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        onCreateView(container, position).also { container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    /**
     * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page.
     */
    override fun getItemPosition(item: Any): Int = POSITION_NONE
}
