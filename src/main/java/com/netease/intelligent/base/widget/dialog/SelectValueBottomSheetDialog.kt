/*
 * Lets the user pick one integer from an evenly spaced series in a bottom sheet. initView builds
 * the series as strings, gives them to a GradientNumberPickerView and preselects `val` when it is
 * in the series. The confirm button reads the picker position back, parses that string and passes
 * the Int to confirmCallback.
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
import com.netease.intelligent.base.widget.GradientNumberPickerView

/**
 * 通用底部弹窗，用于选择数值
 */
class SelectValueBottomSheetDialog(
    context: Context,
    private val title: String? = null,
    private val `val`: Int,
    private val unit: String? = null,
    private val startValue: Int,
    private val step: Int,
    private val count: Int,
    private val confirmCallback: ((value: Int) -> Unit)? = null,
    private val cancelCallback: (() -> Unit)? = null
) : BottomSheetDialog(context) {

    private val values = mutableListOf<String>()

    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.widget_select_value_bottom_sheet, null)
        this.setContentView(view)
        initView(view)
    }

    private fun initView(view: View) {
        // title
        if (!title.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.tv_title).text = title
            view.findViewById<Group>(R.id.group_title).visibility = View.VISIBLE
        }

        // Main
        val valuePicker: GradientNumberPickerView = view.findViewById(R.id.value_picker)
        if (!unit.isNullOrEmpty()) {
            valuePicker.setHintText(unit)
        }
        // Last value of the series: startValue 10, step 5 and count 4 give 25, so values becomes
        // 10, 15, 20, 25. Kotlin's step throws for a zero or negative step, and count 0 leaves the
        // range empty.
        val endVal = startValue + step * (count - 1)
        for (i in startValue..endVal step step) {
            values.add(i.toString())
        }
        valuePicker.refreshByNewDisplayedValues(values.toTypedArray())
        // Matching is by text, so if `val` is not in the series the picker keeps its own starting
        // position.
        val valIndex = values.indexOfFirst { it == `val`.toString() }
        if (valIndex >= 0) {
            valuePicker.value = valIndex
        }

        // Bottom
        view.findViewById<TextView>(R.id.btn_cancel).clickWithDebounce {
            dismiss()
            cancelCallback?.invoke()
        }
        view.findViewById<TextView>(R.id.btn_confirm).apply {
            clickWithDebounce {
                dismiss()
                // The bounds check stops an empty list or an out-of-range position from throwing.
                // The sheet still closes but nothing is reported, and a string that fails to parse
                // is reported as 0.
                if (valuePicker.value >= 0 && valuePicker.value < values.size) {
                    confirmCallback?.invoke(values[valuePicker.value].toIntOrNull() ?: 0)
                }
            }
        }
    }


}
