/*
 * A year, month and day wheel picker that keeps each wheel's choices inside a start and end date.
 * init clamps the first date into that range and fills the year, month and day wheels in that
 * order, because each later wheel's range depends on the wheels before it. When a wheel turns,
 * onValueChange rebuilds the wheels below it from the current selection, then passes the resulting
 * date to the listener. The month wheel holds zero-based Calendar.MONTH indices but shows them as
 * index plus one.
 */
package com.netease.intelligent.base.widget.datepicker

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import cn.carbswang.android.numberpickerview.library.NumberPickerView
import com.netease.intelligent.base.R
import java.util.Calendar
import kotlin.properties.Delegates

class SimpleDatePicker : LinearLayout, NumberPickerView.OnValueChangeListener {

    interface OnDateChangedListener {

        fun onDateChanged(calendar: Calendar)
    }

    /**
     * The three constructors all call initInternal, which assigns these. Reading one before that
     * throws, as notNull requires.
     */
    private var mYearPickerView: NumberPickerView by Delegates.notNull()
    private var mMonthPickerView: NumberPickerView by Delegates.notNull()
    private var mDayPickerView: NumberPickerView by Delegates.notNull()

    private var mOnDateChangedListener: OnDateChangedListener? = null
    /**
     * DEFAULT_DATE_START and DEFAULT_DATE_END build a new Calendar on each read, so these fields
     * never share an instance. init replaces them with clones of the caller's bounds.
     */
    private var mStartDate: Calendar = DEFAULT_DATE_START
    private var mEndDate: Calendar = DEFAULT_DATE_END

    constructor(context: Context) : super(context) {
        initInternal(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttr(context, attrs)
        initInternal(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initAttr(context, attrs)
        initInternal(context)
    }

    /**
     * The result is a new Calendar each call. getCalendar caps the day to the month's length, and
     * the time of day comes from the epoch, not the current time.
     */
    fun getValue(): Calendar {
        return getCalendar(
            mYearPickerView.value,
            mMonthPickerView.value,
            mDayPickerView.value
        )
    }

    fun setOnDateChangedListener(listener: OnDateChangedListener) {
        mOnDateChangedListener = listener
    }


    private fun initAttr(context: Context?, attrs: AttributeSet?) {}

    private fun initInternal(context: Context) {
        // The layout is inflated into this view. Each wrapper holds a child with the same id
        // picker, so the lookup is scoped to its wrapper to reach the right wheel.
        val root = inflate(context, R.layout.widget_custom_date_picker_layout, this)
        mYearPickerView = (root.findViewById<View>(R.id.year_wrapper) as FrameLayout).findViewById<View>(
            R.id.picker
        ) as NumberPickerView
        mYearPickerView.setHintText(context.getString(R.string.year))
        mMonthPickerView = (root.findViewById<View>(R.id.month_wrapper) as FrameLayout).findViewById<View>(
            R.id.picker
        ) as NumberPickerView
        mMonthPickerView.setHintText(context.getString(R.string.month))
        mDayPickerView = (root.findViewById<View>(R.id.day_wrapper) as FrameLayout).findViewById<View>(
            R.id.picker
        ) as NumberPickerView
        mDayPickerView.setHintText(context.getString(R.string.day))

        mYearPickerView.setOnValueChangedListener(this)
        mMonthPickerView.setOnValueChangedListener(this)
        mDayPickerView.setOnValueChangedListener(this)
    }

    /**
     * The bounds are cloned, so later changes to the caller's Calendars do not move the range.
     * With no default date, the start date is used. For example, start 2000-03-10 with default
     * 1999-05-01 moves current to 2000-03-10.
     */
    fun init(defaultDate: Calendar? = null, startDate: Calendar? = null, endDate: Calendar? = null) {
        startDate?.let { mStartDate = it.clone() as Calendar }
        endDate?.let { mEndDate = it.clone() as Calendar }

        val current = defaultDate?.clone() as Calendar? ?: mStartDate.clone() as Calendar
        if (mStartDate.after(current)) {
            current.time = mStartDate.time
        }

        if (mEndDate.before(current)) {
            current.time = mEndDate.time
        }

        // This order is required: the month range reads the year, and the day range reads both
        // year and month.
        setValuesForY(current)
        setValuesForM(current)
        setValuesForD(current)
    }

    private fun setValuesForY(target: Calendar) {
        val targetPickedYear = target[Calendar.YEAR]
        val validRangeForY = getValidRangeForY(target)
        val spanForY = validRangeForY[1] - validRangeForY[0] + 1
        val newDisplayedValuesForY = Array(spanForY) {
            (it + validRangeForY[0]).toString()
        }
        // Clamps the year into the range, e.g. 2150 with range 1900..2100 becomes 2100.
        val newSwayForPickedYear = if (targetPickedYear <= validRangeForY[0]) {
            validRangeForY[0]
        } else if (targetPickedYear >= validRangeForY[1]) {
            validRangeForY[1]
        } else {
            targetPickedYear
        }
        setValuesForPickerView(
            mYearPickerView, newSwayForPickedYear, validRangeForY[0],
            validRangeForY[1], newDisplayedValuesForY, false, false
        )
    }

    private fun setValuesForM(target: Calendar) {
        val targetPickedMonthSway = target[Calendar.MONTH]
        val validRangeForM = getValidRangeForM(target)
        val spanForM = validRangeForM[1] - validRangeForM[0] + 1
        // The wheel values stay zero-based while the labels are one-based, so range 0..11 shows
        // "1".."12", and 2..11 shows "3".."12".
        val newDisplayedValuesForM = Array(spanForM){
            (it + validRangeForM[0] + 1).toString()
        }
        val newSwayForPickedM = if (targetPickedMonthSway <= validRangeForM[0]) {
            validRangeForM[0]
        } else if (targetPickedMonthSway >= validRangeForM[1]) {
            validRangeForM[1]
        } else {
            targetPickedMonthSway
        }
        setValuesForPickerView(
            mMonthPickerView, newSwayForPickedM, validRangeForM[0],
            validRangeForM[1], newDisplayedValuesForM, false, false
        )
    }

    private fun setValuesForD(target: Calendar) {
        val targetPickedDay = target[Calendar.DAY_OF_MONTH]
        val validRangeForD = getValidRangeForD(target)
        val spanForD = validRangeForD[1] - validRangeForD[0] + 1
        val newDisplayedValuesForD = Array(spanForD) {
            (it + validRangeForD[0]).toString()
        }
        val newSwayForPickedD = if (targetPickedDay <= validRangeForD[0]) {
            validRangeForD[0]
        } else if (targetPickedDay >= validRangeForD[1]) {
            validRangeForD[1]
        } else {
            targetPickedDay
        }
        setValuesForPickerView(
            mDayPickerView, newSwayForPickedD, validRangeForD[0],
            validRangeForD[1], newDisplayedValuesForD, false, false
        )
    }

    /**
     * Replaces a wheel's range and labels, then selects newSway. Every call site passes false for
     * needRespond and anim, so the value is set directly without scrolling. Throws
     * IllegalArgumentException if the labels are null, empty, or fewer than the span.
     */
    private fun setValuesForPickerView(
        targetPicker: NumberPickerView,
        newSway: Int,
        newStart: Int,
        newStop: Int,
        newDisplayedVales: Array<String>?,
        needRespond: Boolean,
        anim: Boolean
    ) {
        val nDvLen: Int
        if (newDisplayedVales != null) {
            nDvLen = newDisplayedVales.size
            if (nDvLen != 0) {
                val newSpan = newStop - newStart + 1
                // Example: newStart 2 and newStop 11 give a span of 10, so at least 10 labels are
                // needed.
                if (nDvLen >= newSpan) {
                    val oldStart = targetPicker.minValue
                    val oldStop = targetPicker.maxValue
                    val oldSpan = oldStop - oldStart + 1
                    val oldSway = targetPicker.value
                    // Order matters so the displayed values always cover the current min/max range
                    if (newSpan > oldSpan) {
                        targetPicker.displayedValues = newDisplayedVales
                        targetPicker.minValue = newStart
                        targetPicker.maxValue = newStop
                    } else {
                        targetPicker.minValue = newStart
                        targetPicker.maxValue = newStop
                        targetPicker.displayedValues = newDisplayedVales
                    }
                    // A previous value below the new start is moved up to newStart, and it is used
                    // only as the start point of the animated scroll.
                    val oldSwayAdjusted = if (oldSway >= newStart) oldSway else newStart
                    if (anim) {
                        targetPicker.smoothScrollToValue(oldSwayAdjusted, newSway, needRespond)
                    } else {
                        targetPicker.value = newSway
                    }
                } else {
                    throw IllegalArgumentException("newDisplayedVales\'s length should not be less than newSpan.")
                }
            } else {
                throw IllegalArgumentException("newDisplayedVales\'s length should not be 0.")
            }
        } else {
            throw IllegalArgumentException("newDisplayedVales should not be null.")
        }
    }

    /**
     * The year range ignores target and always spans the bound years.
     */
    private fun getValidRangeForY(target: Calendar): IntArray {
        return intArrayOf(mStartDate[Calendar.YEAR], mEndDate[Calendar.YEAR])
    }

    /**
     * The months run from the Calendar's actual minimum to maximum, narrowed in the bound years.
     * Example: start 2000-03-10 and a target in 2000 give 2..11 (March to December). If start and
     * end fall in the same year, both ends are narrowed.
     */
    private fun getValidRangeForM(target: Calendar): IntArray {
        val defaultValidRangeForM = intArrayOf(
            target.getActualMinimum(Calendar.MONTH),
            target.getActualMaximum(Calendar.MONTH)
        )
        if (target[Calendar.YEAR] == mStartDate[Calendar.YEAR]) {
            defaultValidRangeForM[0] = mStartDate[Calendar.MONTH]
        }
        if (target[Calendar.YEAR] == mEndDate[Calendar.YEAR]) {
            defaultValidRangeForM[1] = mEndDate[Calendar.MONTH]
        }
        return defaultValidRangeForM
    }

    /**
     * The day range is narrowed only when target has both the year and the month of a bound.
     * Example: end 2010-06-15 with a target of June 2010 gives 1..15, while May 2010 gives 1..31.
     */
    private fun getValidRangeForD(target: Calendar): IntArray {
        val defaultValidRangeForD = intArrayOf(
            target.getActualMinimum(Calendar.DAY_OF_MONTH),
            target.getActualMaximum(Calendar.DAY_OF_MONTH)
        )
        if (target[Calendar.YEAR] == mStartDate[Calendar.YEAR] && target[Calendar.MONTH] == mStartDate[Calendar.MONTH]) {
            defaultValidRangeForD[0] = mStartDate[Calendar.DAY_OF_MONTH]
        }
        if (target[Calendar.YEAR] == mEndDate[Calendar.YEAR] && target[Calendar.MONTH] == mEndDate[Calendar.MONTH]) {
            defaultValidRangeForD[1] = mEndDate[Calendar.DAY_OF_MONTH]
        }
        return defaultValidRangeForD
    }

    /**
     * The time fields start from the epoch in the default time zone, so dates built from the same
     * wheel values are always equal.
     */
    private fun getCalendar(pickedYear: Int, pickedMonthSway: Int, pickedDay: Int): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = 0
        calendar[Calendar.YEAR] = pickedYear
        calendar[Calendar.MONTH] = pickedMonthSway
        // A day past the month's end (Jan 31 moved to Feb) becomes its last day, not a day of the
        // next month.
        calendar[Calendar.DAY_OF_MONTH] = 1
        // Example: day 31 in February 2001, where the actual maximum is 28, gives 28.
        calendar[Calendar.DAY_OF_MONTH] = minOf(pickedDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        return calendar
    }

    /**
     * A year change rebuilds the month wheel and then the day wheel. getValue is read again after
     * setValuesForM because that call may clamp the month. Example: end 2010-06-15, a current
     * month of November, and the year turned to 2010 give months 0..5 with the month set to June,
     * and then days 1..15. A day change rebuilds nothing.
     */
    override fun onValueChange(picker: NumberPickerView?, oldVal: Int, newVal: Int) {
        if (picker == mYearPickerView) {
            setValuesForM(getValue())
            setValuesForD(getValue())
        } else if (picker == mMonthPickerView) {
            setValuesForD(getValue())
        } else if (picker == mDayPickerView) {

        }
        if (mOnDateChangedListener != null) {
            // Called after any wheel change, with the selection read after the rebuild, so the
            // listener gets the clamped date.
            mOnDateChangedListener?.onDateChanged(getValue())
        }
    }

    companion object {
        /**
         * The Calendar starts at the epoch in the default time zone with only the year replaced,
         * so its month and day are those of the epoch in that zone.
         */
        private val DEFAULT_DATE_START: Calendar
            get() {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = 0
                calendar[Calendar.YEAR] = 1900
                return calendar
            }

        private val DEFAULT_DATE_END: Calendar
            get() {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = 0
                calendar[Calendar.YEAR] = 2100
                return calendar
            }
        }
}
