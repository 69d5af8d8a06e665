/*
 * Shows a number picker for height and reports the choice through HeightPickerDialogListener. The
 * incoming default, minimum and maximum are divided by 10 before display, and the picked value is
 * multiplied by 10 on OK. The caller's unit is therefore ten times finer than the picker's. All
 * setup happens in the primary constructor's init block; the other constructors and show only pass
 * theme 0 and nulls.
 */
package com.netease.intelligent.base.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import com.netease.intelligent.base.R
import com.netease.intelligent.base.widget.CustomNumberPicker

/**
 * 身高选择弹窗
 */
class HeightPickerDialog(context: Context, themeResId: Int, dftValue: Int?, minHeight: Int?, maxHeight: Int?, listener: HeightPickerDialogListener?) : BaseAlertDialog(context, themeResId) {

    private val mClickListener = DialogInterface.OnClickListener { dialog, which ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // Example: a dftValue of 1755 shows 175, and OK returns 1750; the remainder
                // dropped by the division is not restored.
                mListener?.onDateSet(mNumberPicker!!.value * 10)
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                cancel()
            }
            else -> {
                // do nothing.
            }
        }
    }

    /**
     * These properties sit above init because Kotlin runs initializers in textual order. Declared
     * below it, their null initializers would overwrite what init assigns.
     */
    private var mNumberPicker: CustomNumberPicker? = null

    /**
     * 身高，单位：cm
     */
    private var mDftValue: Int? = null
    private var mMinHeight: Int? = null
    private var mMaxHeight: Int? = null
    private var mListener: HeightPickerDialogListener? = null

    init {
        val view = LayoutInflater.from(this.context).inflate(R.layout.widget_height_picker_dialog_layout, null)
        setView(view)
        mNumberPicker = view.findViewById(R.id.picker)
        setButton(DialogInterface.BUTTON_POSITIVE, this.context.getString(R.string.ok), mClickListener)
        setButton(DialogInterface.BUTTON_NEGATIVE, this.context.getString(R.string.cancel), mClickListener)
        mDftValue = dftValue?.div(10)
        mMinHeight = minHeight?.div(10)
        mMaxHeight = maxHeight?.div(10)
        mListener = listener
        // Without bounds the range is 30 to 240, giving 211 labels. A max below the min makes the
        // array size negative and throws.
        val min = mMinHeight ?: 30
        val max = mMaxHeight ?: 240
        mNumberPicker!!.apply {
            setHintText("cm")
            displayedValues = IntArray(max - min + 1) { min + it }.map { it.toString() }.toTypedArray()
            minValue = min
            maxValue = max
            value = mDftValue ?: min
        }
    }

    constructor(context: Context) : this(context, null, null, null, null)

    constructor(context: Context, dftValue: Int?, minHeight: Int?, maxHeight: Int?, listener: HeightPickerDialogListener?) : this(context, 0, dftValue, minHeight, maxHeight, listener)

    companion object {
        fun show(context: Context, dftValue: Int?, minHeight: Int?, maxHeight: Int?, listener: HeightPickerDialogListener?) {
            HeightPickerDialog(context, dftValue, minHeight, maxHeight, listener).show()
        }
    }

    interface HeightPickerDialogListener {
        fun onDateSet(height: Int)
    }
}
