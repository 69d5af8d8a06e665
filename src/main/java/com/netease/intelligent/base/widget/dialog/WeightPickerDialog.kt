/*
 * Shows an alert dialog with two wheels, whole kilograms from 20 to 200 and tenths from .0 to .9.
 * Weights go in and out as one Int scaled by 1000, so 65.3 is 65300. The init block builds both
 * pickers, splits any default value into the two wheels, and wires the OK and cancel buttons to
 * mClickListener, which joins the wheels back into one number for the listener.
 */
package com.netease.intelligent.base.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import com.netease.intelligent.base.R
import com.netease.intelligent.base.widget.CustomNumberPicker

class WeightPickerDialog(context: Context,
                                            themeResId: Int,
                                            dftValue: Int?,
                                            listener: WeightPickerDialogListener?): BaseAlertDialog(context, themeResId) {

    private var mIntegerPicker: CustomNumberPicker? = null
    private var mDecimalPicker: CustomNumberPicker? = null
    private var mDftValue: Int? = null

    interface WeightPickerDialogListener {
        fun onDateSet(weight: Int)
    }

    private var mListener: WeightPickerDialogListener? = null

    private val mClickListener = DialogInterface.OnClickListener { dialog, which ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                if (mListener != null) {
                    // Joins the wheels: 65 and 3 give 65 * 1000 + 3 * 100 = 65300. A null listener
                    // makes OK report nothing.
                    mListener!!.onDateSet(mIntegerPicker!!.value * 1000 + mDecimalPicker!!.value * 100)
                }
            }
            DialogInterface.BUTTON_NEGATIVE -> cancel()
        }
    }

    companion object {
        fun show(context: Context, dftValue: Int?, listener: WeightPickerDialogListener?) {
            WeightPickerDialog(context, dftValue, listener).show()
        }
    }

    /**
     * Both shorter constructors end in the primary one, the second passing 0 as themeResId.
     */
    constructor(context: Context): this(context, null, null)

    constructor(context: Context, dftValue: Int?, listener: WeightPickerDialogListener?):
            this(context, 0, dftValue, listener)

    init {
        val inflater:LayoutInflater = LayoutInflater.from(this.context)

        val contentView = inflater.inflate(R.layout.weight_picker_dialog_layout, null)
        setView(contentView)

        // Both wrappers hold a child with the same id, R.id.picker, so each lookup is scoped to
        // its own wrapper.
        val integerPickerWrapper = contentView.findViewById<View>(R.id.integer_wrapper)
        mIntegerPicker = integerPickerWrapper.findViewById<View>(R.id.picker) as CustomNumberPicker
        val decimalPickerWrapper = contentView.findViewById<View>(R.id.decimal_wrapper)
        mDecimalPicker = decimalPickerWrapper.findViewById<View>(R.id.picker) as CustomNumberPicker

        val weightList = ArrayList<String>()
        for (i in 20..200) {
            weightList.add(i.toString())
        }
        // 181 labels, one for each value from 20 to 200, matching the range set below.
        mIntegerPicker!!.displayedValues = weightList.toTypedArray()
        mIntegerPicker!!.minValue = 20
        mIntegerPicker!!.maxValue = 200

        val decimalList = ArrayList<String>()
        for (i in 0..9) {
            decimalList.add(".$i")
        }
        mDecimalPicker!!.displayedValues = decimalList.toTypedArray()
        mDecimalPicker!!.minValue = 0
        mDecimalPicker!!.maxValue = 9

        mDecimalPicker!!.hintText = "kg"

        setButton(DialogInterface.BUTTON_POSITIVE, this.context.getString(R.string.ok), mClickListener)
        setButton(DialogInterface.BUTTON_NEGATIVE, this.context.getString(R.string.cancel), mClickListener)

        mDftValue = dftValue
        mListener = listener
        var integerNumber: Int? = null
        var decimalNumber: Int? = null
        // Splits the scaled value: 65350 gives 65 and 350 / 100 = 3, dropping the rest.
        if (dftValue != null) {
            integerNumber = dftValue.div(1000)
            decimalNumber = dftValue % 1000 / 100
        }

        // With no default, the wheels start at 50 and .0; values are only raised to the lower
        // bounds, 20 and 0.
        mIntegerPicker!!.value = Math.max(integerNumber ?: 50, 20)
        mDecimalPicker!!.value = Math.max(decimalNumber ?: 0, 0)
    }
}
