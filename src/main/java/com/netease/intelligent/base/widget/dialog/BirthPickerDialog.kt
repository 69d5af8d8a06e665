package com.netease.intelligent.base.widget.dialog

import android.app.DatePickerDialog
import android.content.Context

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Description:生日选择对话框(官方默认)
 */
@Deprecated("")
class BirthPickerDialog : DatePickerDialog {

    constructor(context: Context) : this(context, THEME_HOLO_LIGHT)

    constructor(context: Context, themeResId: Int) : this(context, themeResId, null, -1, -1, -1)

    /**
     * Creates a new date picker dialog for the given date using the
     * holo light theme.
     *
     * @param context The parent context.
     * @param listener How the parent is notified that the date is set.
     * @param year The initial year of the dialog.
     * @param monthOfYear The initial month of the dialog.
     * @param dayOfMonth The initial day of the dialog.
     */
    constructor(context: Context, listener: OnDateSetListener?, year: Int, monthOfYear: Int, dayOfMonth: Int) : this(
        context,
        THEME_HOLO_LIGHT,
        listener,
        year,
        monthOfYear,
        dayOfMonth
    )

    /**
     * Creates a new date picker dialog for the given date.
     *
     * @param context The parent context.
     * @param themeResId the resource ID of the theme against which to inflate
     * this dialog, or `0` to use the parent
     * `context`'s default alert dialog theme
     * @param listener How the parent is notified that the date is set.
     * @param year The initial year of the dialog.
     * @param monthOfYear The initial month of the dialog.
     * @param dayOfMonth The initial day of the dialog.
     */
    constructor(
        context: Context,
        themeResId: Int,
        listener: OnDateSetListener?,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ) : super(
        context,
        themeResId,
        listener,
        year,
        monthOfYear,
        dayOfMonth
    )




    interface BirthPickerDialogListener {
        fun onDateSet(calendar: Calendar)
    }

    companion object {
        @Throws(ParseException::class)
        fun show(
            context: Context,
            dftValue: Long?,
            listener: BirthPickerDialogListener?
        ) {
            // 获得日历实例
            val myCalendar = Calendar.getInstance()
            // Only the fixed literal below is parsed, so this format is never applied to caller
            // input.
            val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
            // Without a dftValue, the picker opens on 1993/07/01.
            myCalendar.time = simpleDateFormat.parse("1993/07/01")
            if (dftValue != null) {
                // dftValue is epoch milliseconds and replaces the fallback date.
                myCalendar.time = Date(dftValue)
            }
            // 生成一个DatePickerDialog对象，并显示。显示的DatePickerDialog控件可以选择年月日
            BirthPickerDialog(
                context,
                OnDateSetListener { _, year, month, dayOfMonth ->
                    myCalendar[Calendar.YEAR] = year
                    // Calendar.MONTH and the picker both count months from 0, so the value is
                    // copied without adjustment.
                    myCalendar[Calendar.MONTH] = month
                    myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                    // 得到指定月的天数
                    myCalendar.getActualMaximum(Calendar.DATE)
                    // The listener receives the same Calendar instance that this dialog keeps
                    // updating.
                    listener?.onDateSet(myCalendar)
                },
                myCalendar[Calendar.YEAR], myCalendar[Calendar.MONTH],
                myCalendar[Calendar.DAY_OF_MONTH]).apply {
                val datePicker = this.datePicker
                // Dates after the current moment cannot be picked.
                datePicker.maxDate = System.currentTimeMillis()
            }.show()
        }
    }
}
