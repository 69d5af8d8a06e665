package com.netease.intelligent.base.widget.recyclerView

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.base.util.UIUtils

/**
 * Even gaps in a sectioned grid (values in dp): [gapHorizontal] between columns, [gapVertical]
 * between rows, and [edgeHorizontal]/[edgeVertical] around each section's cells. Items that span
 * the whole row (section headers) get no offsets.
 */
class GridSectionAverageGapItemDecoration(
    private val gapHorizontal: Float,
    private val gapVertical: Float,
    private val edgeHorizontal: Float,
    private val edgeVertical: Float
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val lm = parent.layoutManager as? GridLayoutManager ?: return
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = lm.spanCount
        val lookup = lm.spanSizeLookup
        if (lookup.getSpanSize(position) == spanCount) return
        val column = lookup.getSpanIndex(position, spanCount)
        val gapH = UIUtils.dip2px(gapHorizontal)
        val edgeH = UIUtils.dip2px(edgeHorizontal)
        // Each cell takes the same share of the row's total padding, so all cells get equal width.
        val share = (2 * edgeH + (spanCount - 1) * gapH) / spanCount
        outRect.left = edgeH + column * (gapH - share)
        outRect.right = share - outRect.left
        // The first row of a section (the item right after a header or at the start) gets the edge.
        var first = position
        while (first > 0 && lookup.getSpanSize(first - 1) != spanCount) first--
        val row = (position - first) / spanCount
        outRect.top = if (row == 0) UIUtils.dip2px(edgeVertical) else UIUtils.dip2px(gapVertical)
    }
}
