/*
 * A bottom sheet holding a SimpleTimePicker, an optional title, and Cancel and Confirm buttons.
 * Construction inflates the layout, sets it as content, and initializes the picker with the
 * default time, the range and which of the hour, minute and second fields to display. Confirm
 * closes the sheet and gives the picker's value to the listener, while Cancel only closes it. In
 * the companion show every field defaults to displayed, and the title, default, range and listener
 * all default to null.
 */
package com.netease.intelligent.base.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.clickWithDebounce
import com.netease.intelligent.base.widget.datepicker.SimpleTimePicker

import java.util.Calendar

class CustomTimePickerDialog(
    context: Context,
    private val title: String? = null,
    private val dftValue: Calendar?,
    private val startTime: Calendar?,
    private val endTime: Calendar?,
    private val hourDisplay: Boolean,
    private val minuteDisplay: Boolean,
    private val secondDisplay: Boolean,
    listener: CustomTimePickerDialogListener?,
) : BottomSheetDialog(context) {
    /**
     * Assigned after initView, but the confirm lambda reads it only at click time, so it sees the
     * listener.
     */
    private var mListener: CustomTimePickerDialogListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.widget_custom_time_picker_dialog_layout, null)
        setContentView(view)
        initView(view)
        mListener = listener
    }

    private fun initView(view: View) {
        // The title group is made visible only for a non-empty title. A null or empty title leaves
        // the group as the layout defines it.
        if (!title.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.tv_title).text = title
            view.findViewById<Group>(R.id.group_title).visibility = View.VISIBLE
        }
        // Kept in a local so the confirm handler can read this same picker's value later.
        val timePicker = view
            .findViewById<SimpleTimePicker>(R.id.time_picker)
            .apply {
                init(dftValue, startTime, endTime, hourDisplay, minuteDisplay, secondDisplay)
            }
        view.findViewById<View>(R.id.btn_cancel).clickWithDebounce {
            dismiss()
        }
        view.findViewById<View>(R.id.btn_confirm).clickWithDebounce {
            // dismiss runs first, so the listener is called while the sheet is already closing.
            // The value still comes from the same picker instance.
            dismiss()
            mListener?.run {
                onTimeSet(timePicker.value)
            }
        }
    }

    interface CustomTimePickerDialogListener {
        fun onTimeSet(calendar: Calendar)
    }

    companion object {
        /**
         * With every default, the picker shows hours, minutes and seconds, there is no title, and
         * no listener is called on confirm.
         */
        fun show(
            context: Context,
            title: String? = null,
            dftValue: Calendar? = null,
            startTime: Calendar? = null,
            endTime: Calendar? = null,
            hourDisplay: Boolean = true,
            minuteDisplay: Boolean = true,
            secondDisplay: Boolean = true,
            listener: CustomTimePickerDialogListener? = null,
        ) {
            CustomTimePickerDialog(
                context,
                title,
                dftValue,
                startTime,
                endTime,
                hourDisplay,
                minuteDisplay,
                secondDisplay,
                listener
            ).show()
        }
    }
}
