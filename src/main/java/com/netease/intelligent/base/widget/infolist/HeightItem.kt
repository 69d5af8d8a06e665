/*
 * A list row holding an integer height picked from HeightPickerDialog, within the optional
 * minHeight and maxHeight bounds. The picked height is stored in value and redrawn at once.
 */
package com.netease.intelligent.base.widget.infolist

import android.content.Context
import android.widget.TextView

import com.netease.intelligent.base.widget.dialog.HeightPickerDialog

class HeightItem(
    name: String,
    value: Int? = null,
    val minHeight: Int? = null,
    val maxHeight: Int? = null,
    icon: Int? = null,
    isCircle: Boolean = false
) : InfoItem<Int>(name, value, icon, isCircle) {

    override fun click(context: Context, valueTextView: TextView) {
        HeightPickerDialog.show(context, value ?: 1650, minHeight, maxHeight,
            object : HeightPickerDialog.HeightPickerDialogListener {
            override fun onDateSet(height: Int) {
                value = height
                renderValue(valueTextView)
            }
        })
    }

    override fun renderValue(valueTextView: TextView) {
        if (value != null) {
            // Integer division by 10 drops the last digit, so a value of 1655 shows as 165cm.
            valueTextView.text = (value!! / 10).toString() + "cm"
        } else {
            valueTextView.text = "请选择"
        }
    }
}
