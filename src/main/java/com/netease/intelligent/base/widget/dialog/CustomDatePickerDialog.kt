/*
 * An alert dialog that wraps a SimpleDatePicker. Its button colors and fonts come from
 * BaseAlertDialog. The main constructor inflates the picker layout, adds OK and Cancel buttons
 * that share one click listener, and initializes the picker with the given default date and range.
 * OK passes the picker's current value to the listener, and Cancel cancels the dialog. The
 * companion show builds the dialog and shows it in one call.
 */
package com.netease.intelligent.base.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater

import com.netease.intelligent.base.R
import com.netease.intelligent.base.widget.datepicker.SimpleDatePicker

import java.util.Calendar

class CustomDatePickerDialog : BaseAlertDialog {
    private var mListener: CustomDatePickerDialogListener? = null
    private var mDatePicker: SimpleDatePicker? = null
    /**
     * One listener serves both buttons and dispatches on which. AlertDialog dismisses itself after
     * either button is clicked.
     */
    private val mClickListener = DialogInterface.OnClickListener { di, which ->
        when (which) {
            BUTTON_NEGATIVE -> {
                cancel()
            }
            BUTTON_POSITIVE -> {
                // mDatePicker is set in the constructor before any button can be clicked, so the
                // !! only sees a value here.
                mListener?.onDateSet(mDatePicker!!.getValue())
            }
            else -> {
            }
        }
    }

    private var mDftValue: Calendar? = null
    private var mStartDate: Calendar? = null
    private var mEndDate: Calendar? = null

    constructor(context: Context) : this(context, null, null, null, null)

    /**
     * Passes theme 0, which leaves the theme to the context's default alert dialog theme.
     */
    constructor(
        context: Context,
        dftValue: Calendar?,
        startDate: Calendar?,
        endDate: Calendar?,
        listener: CustomDatePickerDialogListener?,
    ) : this(context, 0, dftValue, startDate, endDate, listener)


    constructor(
        context: Context,
        themeResId: Int,
        dftValue: Calendar?,
        startDate: Calendar?,
        endDate: Calendar?,
        listener: CustomDatePickerDialogListener?,
    ) : super(context, themeResId) {
        // Inflates through the dialog's own themed context, so the picker gets the dialog theme.
        // setView must run before show.
        val view = LayoutInflater.from(this.context)
            .inflate(R.layout.widget_custom_date_picker_dialog_layout, null)
        setView(view)
        mDatePicker = view.findViewById(R.id.date_picker)
        setButton(BUTTON_POSITIVE, this.context.getString(R.string.ok), mClickListener)
        setButton(BUTTON_NEGATIVE, this.context.getString(R.string.cancel), mClickListener)
        this.mDftValue = dftValue
        this.mStartDate = startDate
        this.mEndDate = endDate
        mListener = listener
        // The picker receives the nullable default, start and end values exactly as passed.
        mDatePicker!!.init(dftValue, startDate, endDate)

    }

    interface CustomDatePickerDialogListener {
        fun onDateSet(calendar: Calendar)
    }

    companion object {
        fun show(
            context: Context,
            dftValue: Calendar?,
            startDate: Calendar?,
            endDate: Calendar?,
            listener: CustomDatePickerDialogListener?,
        ) {
            CustomDatePickerDialog(context, dftValue, startDate, endDate, listener).show()
        }
    }

}
