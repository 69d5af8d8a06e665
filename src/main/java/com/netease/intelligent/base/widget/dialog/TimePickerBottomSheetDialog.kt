/*
 * Lets the user pick a time of day in a bottom sheet through a HintTimePicker, starting from the
 * Calendar that DateUtil.secondToCalendar builds from second. type sets which fields show. For
 * types 1 and 2, the start time is rounded up to the next shown unit when a hidden field is
 * non-zero. Confirm passes the picker's Calendar to confirmCallback and cancel calls
 * cancelCallback, each after dismissing.
 */
package com.netease.intelligent.base.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.DateUtil
import com.netease.intelligent.base.util.clickWithDebounce
import com.netease.intelligent.base.widget.datepicker.HintTimePicker
import java.util.Calendar

/**
 * A type of 0 or less hides minutes and seconds without any rounding, and anything above 3 behaves
 * like 3.
 */
class TimePickerBottomSheetDialog(
    context: Context,
    private val title: String? = null,
    private val second: Int,
    private val type: Int = 3,
    private val confirmCallback: ((value: Calendar) -> Unit)? = null,
    private val cancelCallback: (() -> Unit)? = null
) : BottomSheetDialog(context) {

    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.widget_time_picker_bottom_sheet, null)
        setContentView(view)
        initView(view)
    }

    private fun initView(view: View) {
        // title
        if (!title.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.tv_title).text = title
            view.findViewById<Group>(R.id.group_title).visibility = View.VISIBLE
        }

        // Main
        val picker = view.findViewById<HintTimePicker>(R.id.time_picker)
        // type: 1 = 仅小时, 2 = 时分, 3 = 时分秒
        val mShowMinute = type >= 2
        val mShowSecond = type >= 3
        val mCalendar = DateUtil.secondToCalendar(second)
        // For example, 08:30:15 with type 2 becomes 08:31. Calendar is lenient by default, so
        // minute 60 rolls over into the next hour.
        if (type == 2 && mCalendar[Calendar.SECOND] > 0) {
            mCalendar[Calendar.MINUTE] = mCalendar[Calendar.MINUTE] + 1
        }
        // Only the minute is checked here: 08:30 becomes hour 9 with the minute field left as it
        // was, while 08:00:45 stays at hour 8.
        if (type == 1 && mCalendar[Calendar.MINUTE] > 0) {
            mCalendar[Calendar.HOUR_OF_DAY] = mCalendar[Calendar.HOUR_OF_DAY] + 1
        }
        picker?.init(mCalendar, null, null, true, mShowMinute, mShowSecond)

        // Bottom
        view.findViewById<TextView>(R.id.btn_cancel).clickWithDebounce {
            dismiss()
            cancelCallback?.invoke()
        }
        view.findViewById<TextView>(R.id.btn_confirm).apply {
            clickWithDebounce {
                dismiss()
                confirmCallback?.invoke(picker.value)
            }
        }
    }
}
