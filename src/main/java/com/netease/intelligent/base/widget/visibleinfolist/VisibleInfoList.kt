/*
 * Stacks VisibleInfoItem rows vertically and turns each row's divider on or off according to the
 * margins between neighbours. setItems rebuilds the children and refreshes the dividers at once.
 * onMeasure repeats the refresh, so rows added from XML or through addView are covered too.
 */
package com.netease.intelligent.base.widget.visibleinfolist

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class VisibleInfoList : LinearLayout {

    constructor(context: Context) : super(context) {
        orientation = VERTICAL
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
    }

    fun setItems(items: Array<VisibleInfoItem>) {
        removeAllViews()
        for (item in items) {
            addView(item)
        }
        updateDividers()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Runs before measuring so that divider visibility changes are included in this pass.
        updateDividers()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    // A divider is shown only between adjacent items with no margin separating them
    private fun updateDividers() {
        // Pairs run from the first child to the second-to-last; with fewer than two children the
        // range is empty. Example: A.bottomMargin 0 and B.topMargin 8 hides A's divider.
        for(i in 0..childCount-2) {
            val child = getChildAt(i)
            val childLayoutParams = child.layoutParams as LayoutParams
            val childNext = getChildAt(i+1)
            val childNexLayoutParams = childNext.layoutParams as LayoutParams

            val visible = childLayoutParams.bottomMargin == 0 && childNexLayoutParams.topMargin == 0

            if(child is VisibleInfoItem && childNext is VisibleInfoItem) {
                (child as? VisibleInfoItem)?.setDividerVisible(visible)
            }
        }
    }
}
