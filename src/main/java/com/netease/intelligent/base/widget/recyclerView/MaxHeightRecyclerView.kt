/*
 * RecyclerView whose measured height is capped by a maxHeight layout attribute. The two
 * constructors that take attributes read the cap. The context-only constructor leaves it at 0,
 * which turns the cap off. onMeasure rewrites the parent's height spec before normal measuring.
 */
package com.netease.intelligent.base.widget.recyclerView

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.netease.intelligent.base.R

/**
 * 可以设定最大高度的 RecyclerView
 */
class MaxHeightRecyclerView: RecyclerView
{
    /**
     * 最高高度
     */
    private var mMaxHeight = 0

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    {
        initialize(context, attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    {
        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet?)
    {
        val args =
            context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView)
        // getLayoutDimension also accepts match_parent or wrap_content, which come back negative
        // and so leave the cap off.
        mMaxHeight = args.getLayoutDimension(R.styleable.MaxHeightRecyclerView_maxHeight, mMaxHeight)

        args.recycle()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int)
    {
        // 重新测量修正高度
        var heightSpecArgs = heightSpec
        val parentMode = View.MeasureSpec.getMode(heightSpec)
        val parentSize = View.MeasureSpec.getSize(heightSpec)
        // Example with a cap of 400: a parent AT_MOST 1000 becomes AT_MOST 400, and UNSPECIFIED
        // becomes AT_MOST 400. A parent AT_MOST 300 is left unchanged.
        if (mMaxHeight > 0 && (parentMode == View.MeasureSpec.UNSPECIFIED || parentSize > mMaxHeight))
            // Caps the height at the smaller of the parent's limit and the max height, keeping an exact mode.
            heightSpecArgs = View.MeasureSpec.makeMeasureSpec(mMaxHeight,
                if (parentMode == View.MeasureSpec.EXACTLY) View.MeasureSpec.EXACTLY else View.MeasureSpec.AT_MOST)

        super.onMeasure(widthSpec, heightSpecArgs)
    }
}
