package com.netease.intelligent.base.widget.datepicker

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A date picker for layouts: the year/month/day wheels of SimpleDatePicker. */
class CustomDatePicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val picker = SimpleDatePicker(context).also {
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
