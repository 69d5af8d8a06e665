/*
 * A list row holding a date as epoch milliseconds. Clicking opens CustomDatePickerDialog bounded
 * by startDate and endDate, and the chosen date is written back into value and redrawn into the
 * same TextView that InfoList passed in. Rendering shows the date as year/month/day, or a
 * placeholder when value is null.
 */
package com.netease.intelligent.base.widget.infolist

import android.content.Context
import android.widget.TextView

import com.netease.intelligent.base.widget.dialog.CustomDatePickerDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateItem(
    name: String,
    value: Long? = null,
    private val startDate: Calendar? = null,
    private val endDate: Calendar? = null,
    icon: Int? = null,
    isCircle: Boolean = false
) : InfoItem<Long>(name, value, icon, isCircle) {
    private val mSdf: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd",
        Locale.CHINA
    )

    override fun click(context: Context, valueTextView: TextView) {
        val calendar = Calendar.getInstance()
        // With no value yet, the picker opens at a fixed default instant, and value stays null
        // until the user confirms a date.
        calendar.timeInMillis = value ?: 631123200000L
        CustomDatePickerDialog.show(context, calendar, startDate, endDate, object : CustomDatePickerDialog.CustomDatePickerDialogListener {
            override fun onDateSet(calendar: Calendar) {
                value = calendar.timeInMillis
                renderValue(valueTextView)
            }
        })
    }

    override fun renderValue(valueTextView: TextView) {
        if (value != null) {
            valueTextView.text = mSdf.format(Date(value!!))
        } else {
            valueTextView.text = "请选择"
        }
    }
}
