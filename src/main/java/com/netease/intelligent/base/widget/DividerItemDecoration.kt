/*
 * Reserves a gap around each RecyclerView item and paints that gap in one solid color. Both
 * getItemOffsets and onDraw call calculateItemOffset, so the space made during layout and the
 * strips painted afterward come from the same per-position Rect. The split of size between an
 * item's leading and trailing sides depends on the layout manager, its orientation and the
 * atTheStart and atTheEnd flags.
 */
package com.netease.intelligent.base.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.resource.R

import kotlin.reflect.KMutableProperty0

/**
 * LinearLayoutManager：默认分割线
 * GridLayoutManager：默认上下左右分割线
 *
 * size : 分割线占用的px值，默认0.5dp
 * padding : 距离列表item两端的距离
 */
class DividerItemDecoration(
        private val size: Int = UIUtils.dip2px(0.5f),
        private val color: Int = IntelligentApplication.INSTANCE.resources.getColor(R.color.line_4),
        private val paddingLeft: Int = 0,
        private val paddingRight: Int = 0,
        private val atTheStart: Boolean = false,
        private val atTheEnd: Boolean = false
) : RecyclerView.ItemDecoration() {
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager ?: return
        // A color of 0 only skips painting; getItemOffsets still reserves the space, so the gaps
        // stay blank.
        if (color == 0) return
        val childCount = parent.childCount
        val paint = Paint()
        paint.color = color
        paint.isAntiAlias = true
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The left and right edges are inset by paddingLeft and paddingRight, so top and
            // bottom strips are shorter than the item, and side strips start from these inset
            // edges.
            val left = child.left - params.leftMargin + paddingLeft
            val right = child.right + params.rightMargin - paddingRight
            val top = child.top - params.topMargin
            val bottom = child.bottom + params.bottomMargin
            // Offsets are recomputed for each visible child from its adapter position, so they
            // match the space getItemOffsets reserved for that child.
            val offset: Rect = calculateItemOffset(layoutManager.getPosition(child), layoutManager.itemCount, layoutManager)
            if (offset.top > 0) {
                // Each strip is drawn just outside the child's margin box, filling exactly the
                // offset reserved on that side.
                c.drawRect(Rect(left, top - offset.top, right, top), paint)
            }
            if (offset.bottom > 0) {
                c.drawRect(Rect(left, bottom, right, bottom + offset.bottom), paint)
            }
            if (offset.left > 0) {
                c.drawRect(Rect(left - offset.left, top, left, bottom), paint)
            }
            if (offset.right > 0) {
                c.drawRect(Rect(right, top, right + offset.right, bottom), paint)
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager ?: return
        val position = layoutManager.getPosition(view)
        val count = layoutManager.itemCount
        outRect.set(calculateItemOffset(position, count, layoutManager))
    }

    /**
     * Calculate the Offset of the item in the list
     *
     * @param position      position of the item
     * @param count         count of items
     * @param layoutManager layoutManager
     * @return the offsets of the item on each side
     */
    private fun calculateItemOffset(position: Int, count: Int, layoutManager: RecyclerView.LayoutManager): Rect {
        val result = Rect()
        // The grid check must come first because GridLayoutManager extends LinearLayoutManager.
        if (layoutManager is GridLayoutManager) {
            // Property references into result let one set of formulas write whichever sides match
            // the orientation.
            var begin: KMutableProperty0<Int>? = null
            var end: KMutableProperty0<Int>? = null
            var beginOther: KMutableProperty0<Int>? = null
            var endOther: KMutableProperty0<Int>? = null
            when (layoutManager.orientation) {
                GridLayoutManager.HORIZONTAL -> {
                    begin = result::left
                    end = result::right
                    beginOther = result::top
                    endOther = result::bottom
                }
                GridLayoutManager.VERTICAL -> {
                    begin = result::top
                    end = result::bottom
                    beginOther = result::left
                    endOther = result::right
                }
            }
            val spanCount = layoutManager.spanCount
            // This is the number of rows, rounded up: 7 items over 3 spans gives 3.
            val spanSize = if (count != 0) (count - 1) / spanCount + 1 else 0
            val row = position / spanCount
            val column = position % spanCount
            if (atTheStart && atTheEnd) {
                // Leading space shrinks and trailing space grows row by row. With size 6 and 3
                // rows, rows 0 to 2 get begin/end of 6/2, 4/4 and 2/6, so each inner gap totals 6.
                begin?.set(size - position / spanCount * size / spanSize)
                end?.set((row + 1) * size / spanSize)
            } else if (atTheStart) {
                begin?.set(size)
                end?.set(0)
            } else if (atTheEnd) {
                begin?.set(0)
                end?.set(size)
            } else {
                // Outer edges get no space. With size 6 and 3 rows, rows 0 to 2 get 0/4, 2/2 and
                // 4/0, so the gaps between rows total 6.
                begin?.set(position / spanCount * size / spanSize)
                end?.set(size - (position / spanCount + 1) * size / spanSize)
            }
            // The cross axis ignores both flags. With size 6 and 3 spans, columns 0 to 2 get 6/2,
            // 4/4 and 2/6, so the outer sides get full size.
            beginOther?.set(size - column * size / spanCount)
            endOther?.set((column + 1) * size / spanCount)
        } else if (layoutManager is LinearLayoutManager) {
            var begin: KMutableProperty0<Int>? = null
            var end: KMutableProperty0<Int>? = null
            when (layoutManager.orientation) {
                LinearLayoutManager.HORIZONTAL -> {
                    begin = result::left
                    end = result::right
                }
                LinearLayoutManager.VERTICAL -> {
                    begin = result::top
                    end = result::bottom
                }
            }
            if (atTheStart && atTheEnd) {
                // This is the same stepping as the grid, but per item over count instead of per
                // row.
                begin?.set(size - position * size / count)
                end?.set((position + 1) * size / count)
            } else if (atTheStart) {
                // Every item, including the first, gets the full size on its leading side only.
                begin?.set(size)
                end?.set(0)
            } else if (atTheEnd) {
                begin?.set(0)
                end?.set(size)
            } else {
                begin?.set(position * size / count)
                // The last item gets size minus size*count/count, which is 0 trailing space.
                end?.set(size - size * (position + 1) / count)
            }
        }
        // For any other layout manager or orientation, result stays all zeros, so no space is
        // reserved and nothing is drawn.
        return result
    }
}
