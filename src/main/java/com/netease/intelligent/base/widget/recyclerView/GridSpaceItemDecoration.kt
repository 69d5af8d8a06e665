/*
 * Computes per-item offsets for a grid so that column spacing is shared out evenly and every cell
 * ends up the same width. Optional outer left, right and top spaces replace the computed values at
 * the grid edges.
 */
package com.netease.intelligent.base.widget.recyclerView

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView Grid 项目间的 Space
 *
 * @property mSpanCount 列数目
 * @property mRowSpacing 行间距
 * @property mColumnSpacing 列间距
 * @property mTopSpace 上方位置
 * @property mLeftSpace 左侧位置
 * @property mRightSpace 右侧位置
 */
class GridSpaceItemDecoration(private val mSpanCount: Int, private val mRowSpacing: Int, private val mColumnSpacing: Int,
                              private val mTopSpace: Int = 0, private val mLeftSpace: Int = 0, private val mRightSpace: Int = 0) :
    RecyclerView.ItemDecoration()
{

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
    {
        val position = parent.getChildAdapterPosition(view)
        val column = position % mSpanCount

        // Worked case, 3 columns and spacing 30: column 0 gets left 0 and right 20, column 1 gets
        // 10 and 10, column 2 gets 20 and 0. Every item has 20 in total.
        outRect.left = column * mColumnSpacing / mSpanCount
        outRect.right = mColumnSpacing - (column + 1) * mColumnSpacing / mSpanCount

        // Outer spaces apply only when greater than 0; with one column only the left branch can
        // run, so mRightSpace is then ignored.
        if (column == 0 && mLeftSpace > 0)
        {
            outRect.left = mLeftSpace
        }
        else if (column == mSpanCount - 1)
        {
            if (mRightSpace > 0)
                outRect.right = mRightSpace
        }

        // Assumes each item takes one span: the first mSpanCount positions form the top row.
        if (position >= mSpanCount)
        {
            outRect.top = mRowSpacing
        }
        else
        {
            outRect.top = mTopSpace
        }
    }
}
