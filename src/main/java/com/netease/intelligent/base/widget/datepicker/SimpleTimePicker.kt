/*
 * Builds an hour-minute-second picker from three NumberPickerView wheels and limits them to a
 * start and end time of day. Every constructor inflates the layout and wires the wheels, and a
 * caller then runs init, which clamps the default time and gives each wheel its range and
 * two-digit labels. The minute range depends on the chosen hour and the second range on the hour
 * and minute, both read from the clamped time. Any wheel change rebuilds the value from the three
 * wheels and passes it to the listener.
 */
package com.netease.intelligent.base.widget.datepicker

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import cn.carbswang.android.numberpickerview.library.NumberPickerView
import com.netease.intelligent.base.R
import java.util.Calendar
import kotlin.properties.Delegates

class SimpleTimePicker : LinearLayout, NumberPickerView.OnValueChangeListener {
    interface OnTimeChangedListener {
        fun onTimeChanged(calendar: Calendar)
    }

    /**
     * Rebuilt on each read from the three wheels' current values, so a hidden wheel still
     * contributes its value.
     */
    val value: Calendar
        get() = getCalendar(mHourPickerView.value, mMinutePickerView.value, mSecondPickerView.value)

    /**
     * Delegates.notNull makes any read before initInternal throw IllegalStateException, which is
     * why every constructor calls initInternal.
     */
    private var mHourPickerView: NumberPickerView by Delegates.notNull()
    private var mMinutePickerView: NumberPickerView by Delegates.notNull()
    private var mSecondPickerView: NumberPickerView by Delegates.notNull()
    private var mHourSplitTextView: TextView by Delegates.notNull()
    private var mMinuteSplitTextView: TextView by Delegates.notNull()
    /**
     * Only the HOUR_OF_DAY, MINUTE and SECOND fields of the bounds are read. Their date parts are
     * ignored.
     */
    private var mStartTime = DEFAULT_TIME_START
    private var mEndTime = DEFAULT_TIME_END
    private var mOnTimeChangedListener: OnTimeChangedListener? = null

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
     * Only one listener is held. A later call replaces the earlier one.
     */
    fun setOnTimeChangedListener(listener: OnTimeChangedListener) {
        mOnTimeChangedListener = listener
    }

    private fun initInternal(context: Context) {
        // The layout is inflated into this view. Each wheel is then found as the view with id
        // picker inside its own wrapper, because the three wrappers share that child id.
        val root = LinearLayout.inflate(context, R.layout.widget_custom_time_picker_layout, this)
        mHourPickerView = root.findViewById<FrameLayout>(R.id.hour_wrapper).findViewById(R.id.picker)
        mMinutePickerView = root.findViewById<FrameLayout>(R.id.minute_wrapper).findViewById(R.id.picker)
        mSecondPickerView = root.findViewById<FrameLayout>(R.id.second_wrapper).findViewById(R.id.picker)
        mHourSplitTextView = root.findViewById(R.id.hour_split)
        mMinuteSplitTextView = root.findViewById(R.id.minute_split)
        mHourPickerView.setOnValueChangedListener(this)
        mMinutePickerView.setOnValueChangedListener(this)
        mSecondPickerView.setOnValueChangedListener(this)
    }

    /**
     * @param defaultTime  默认时间, 为空时取起始时间, 超出范围时取边界时间
     * @param startTime    最小时间, 默认 00:00:00
     * @param endTime      最大时间, 默认 23:59:59
     */
    @JvmOverloads
    fun init(
        defaultTime: Calendar? = null, startTime: Calendar? = null,
        endTime: Calendar? = null, hourDisplay: Boolean = true,
        minuteDisplay: Boolean = true, secondDisplay: Boolean = true
    ) {
        // The bounds are clones, so later changes to the caller's Calendar objects do not move
        // them. A null argument keeps the bound from an earlier init call, not the 00:00:00 or
        // 23:59:59 default.
        mStartTime = startTime?.clone() as? Calendar ?: mStartTime
        mEndTime = endTime?.clone() as? Calendar ?: mEndTime
        // newCalendar is always a clone, so the clamping below never changes the caller's
        // defaultTime.
        var newCalendar = (defaultTime?.clone() ?: mStartTime.clone()) as Calendar
        // A default before the start time is replaced by the start time, comparing hour, then
        // minute, then second. For example, start 08:30:00 and default 09:10:00 stays 09:10:00.
        if (compareValuesBy(mStartTime, newCalendar, { it[Calendar.HOUR_OF_DAY] }, { it[Calendar.MINUTE] }, { it[Calendar.SECOND] }) > 0) {
            newCalendar.time = mStartTime.time
        }
        // A default after the end is replaced by the end. For example, end 18:00:00 and default
        // 18:20:05 becomes 18:00:00.
        if (compareValuesBy(mEndTime, newCalendar, { it[Calendar.HOUR_OF_DAY] }, { it[Calendar.MINUTE] }, { it[Calendar.SECOND] }) < 0) {
            newCalendar.time = mEndTime.time
        }
        // Each range is computed from the clamped newCalendar and not from the wheels, so these
        // three calls do not depend on each other's results. The start must not be later than the
        // end, or the hour range has a negative length and building its label array throws.
        setValuesForHour(newCalendar)
        setValuesForMinute(newCalendar)
        setValuesForSecond(newCalendar)
        // Hiding the hour wheel also hides hour_split, and hiding the second wheel hides
        // minute_split. The minute wheel has no separator of its own.
        if (hourDisplay) {
            (mHourPickerView.parent as View).visibility = View.VISIBLE
            mHourSplitTextView.visibility = View.VISIBLE
        } else {
            (mHourPickerView.parent as View).visibility = View.GONE
            mHourSplitTextView.visibility = View.GONE
        }
        (mMinutePickerView.parent as View).visibility = if (minuteDisplay) View.VISIBLE else View.GONE
        if (secondDisplay) {
            (mSecondPickerView.parent as View).visibility = View.VISIBLE
            mMinuteSplitTextView.visibility = View.VISIBLE
        } else {
            (mSecondPickerView.parent as View).visibility = View.GONE
            mMinuteSplitTextView.visibility = View.GONE
        }
    }

    private fun setValuesForHour(target: Calendar) {
        val pickedHour = target[Calendar.HOUR_OF_DAY]
        val range = getValidRangeForHour(target)
        val validRangedHourStart = range[0]
        val validRangedHourEnd = range[1]
        // One label per allowed hour. For example, range 8..18 gives 11 labels, "08" through "18".
        val displayValues = arrayOfNulls<String>(validRangedHourEnd - validRangedHourStart + 1)
        for (i in displayValues.indices) {
            displayValues[i] = String.format("%02d", validRangedHourStart + i)
        }
        setValuesForPickerView(
            mHourPickerView,
            when {
                // init has already clamped the target, so these branches only matter if a caller
                // passes an out-of-range time.
                pickedHour < validRangedHourStart -> {
                    validRangedHourStart
                }
                pickedHour > validRangedHourEnd -> {
                    validRangedHourEnd
                }
                else -> pickedHour
            }, validRangedHourStart, validRangedHourEnd, displayValues, false, false
        )
    }

    private fun setValuesForMinute(target: Calendar) {
        val pickedMinuteSway = target[Calendar.MINUTE]
        val range = getValidRangeForMinute(target)
        val validRangedMinuteSwayStart = range[0]
        val validRangedMinuteSwayEnd = range[1]
        // Example: start 09:30:00 and a target at hour 9 give range 30..59, so 30 labels from "30"
        // to "59".
        val displayValues = arrayOfNulls<String>(validRangedMinuteSwayEnd - validRangedMinuteSwayStart + 1)
        for (i in displayValues.indices) {
            displayValues[i] = String.format("%02d", validRangedMinuteSwayStart + i)
        }
        setValuesForPickerView(
            mMinutePickerView,
            when {
                pickedMinuteSway < validRangedMinuteSwayStart -> {
                    validRangedMinuteSwayStart
                }
                pickedMinuteSway > validRangedMinuteSwayEnd -> {
                    validRangedMinuteSwayEnd
                }
                else -> pickedMinuteSway
            },
            validRangedMinuteSwayStart,
            validRangedMinuteSwayEnd,
            displayValues,
            false,
            false
        )
    }

    private fun setValuesForSecond(target: Calendar) {
        val pickedSecond = target[Calendar.SECOND]
        val range = getValidRangeForSecond(target)
        val validRangedSecondStart = range[0]
        val validRangedSecondEnd = range[1]
        // Example: start 09:30:15 and target 09:30 give 15..59. Target 09:31 gives the full 0..59.
        val displayValues = arrayOfNulls<String>(validRangedSecondEnd - validRangedSecondStart + 1)
        for (i in displayValues.indices) {
            displayValues[i] = String.format("%02d", validRangedSecondStart + i)
        }
        setValuesForPickerView(
            mSecondPickerView,
            when {
                pickedSecond < validRangedSecondStart -> {
                    validRangedSecondStart
                }
                pickedSecond > validRangedSecondEnd -> {
                    validRangedSecondEnd
                }
                else -> pickedSecond
            },
            validRangedSecondStart,
            validRangedSecondEnd,
            displayValues,
            false,
            false
        )
    }

    /**
     * 负责刷新Picker的范围值
     *
     * @param pickerView            required
     * @param newSway          required
     * @param newStart              required 合法范围的起点
     * @param newStop                required 合法范围的终点
     * @param newDisplayedVales required
     * @param needRespond           required
     */
    private fun setValuesForPickerView(
        pickerView: NumberPickerView, newSway: Int,
        newStart: Int, newStop: Int, newDisplayedVales: Array<String?>?,
        needRespond: Boolean, anim: Boolean
    ) {
        // There must be at least one label and at least as many labels as values in
        // newStart..newStop. Otherwise this throws IllegalArgumentException.
        requireNotNull(newDisplayedVales) { "newDisplayedVales should not be null." }
        if (newDisplayedVales.isEmpty())
            throw IllegalArgumentException("newDisplayedVales's length should not be 0.")
        val newSpan = newStop - newStart + 1
        if (newDisplayedVales.size < newSpan)
            throw IllegalArgumentException("newDisplayedVales's length should not be less than newSpan.")
        val oldStart = pickerView.minValue
        val oldEnd = pickerView.maxValue
        val oldSpan = oldEnd - oldStart + 1
        val oldSway = pickerView.value
        // The order of the two setters depends on whether the range grows. When it widens, the new
        // labels are set before the maximum is raised; when it narrows, the maximum is lowered
        // before the labels are replaced. This keeps the label array and the min/max range of the
        // wheel matched.
        pickerView.minValue = newStart
        if (newSpan > oldSpan) {
            pickerView.displayedValues = newDisplayedVales
            pickerView.maxValue = newStop
        } else {
            pickerView.maxValue = newStop
            pickerView.displayedValues = newDisplayedVales
        }
        // Every call in this class passes anim = false, so the value is set directly. The animated
        // branch scrolls from the old value, or from newStart if the old value is below it, and
        // passes needRespond to the scroll.
        if (anim)
            pickerView.smoothScrollToValue(if (oldSway >= newStart) oldSway else newStart, newSway, needRespond)
        else
            pickerView.value = newSway
    }

    /**
     * Called for each of the three wheels. The listener gets a new Calendar each time, built from
     * all three current values.
     */
    override fun onValueChange(picker: NumberPickerView?, oldVal: Int, newVal: Int) {
        mOnTimeChangedListener?.onTimeChanged(value)
    }

    /**
     * 小时的合法范围: [起始时间的小时, 结束时间的小时]
     */
    private fun getValidRangeForHour(target: Calendar): IntArray {
        // The hour range does not depend on target. For example, 08:30:00 to 18:00:00 always gives
        // 8..18.
        return intArrayOf(mStartTime[Calendar.HOUR_OF_DAY], mEndTime[Calendar.HOUR_OF_DAY])
    }

    /**
     * 请见 getValidRangeForHour; only the start and end hours narrow the minutes, e.g. 09:30 to
     * 18:00 gives 30..59 at hour 9 and 0..59 at hour 12.
     */
    private fun getValidRangeForMinute(target: Calendar): IntArray {
        // When the start and end share an hour, both bounds narrow the minutes. For example, 09:10
        // to 09:40 gives 10..40 at hour 9.
        return intArrayOf(if (target[Calendar.HOUR_OF_DAY] == mStartTime[Calendar.HOUR_OF_DAY]) mStartTime[Calendar.MINUTE] else 0,
            if (target[Calendar.HOUR_OF_DAY] == mEndTime[Calendar.HOUR_OF_DAY]) mEndTime[Calendar.MINUTE] else 59)
    }

    /**
     * 请见 getValidRangeForMinute; only the start and end minutes narrow the seconds.
     */
    private fun getValidRangeForSecond(target: Calendar): IntArray {
        // A second bound narrows only when both the hour and the minute equal those of that bound.
        return intArrayOf(if (target[Calendar.HOUR_OF_DAY] == mStartTime[Calendar.HOUR_OF_DAY] && target[Calendar.MINUTE] == mStartTime[Calendar.MINUTE]) mStartTime[Calendar.SECOND] else 0,
            if (target[Calendar.HOUR_OF_DAY] == mEndTime[Calendar.HOUR_OF_DAY] && target[Calendar.MINUTE] == mEndTime[Calendar.MINUTE]) mEndTime[Calendar.SECOND] else 59)
    }

    private fun getCalendar(pickedHour: Int, pickedMinuteSway: Int, pickedSecond: Int): Calendar {
        val result = Calendar.getInstance()
        // Resetting to instant 0 fixes the date part to the epoch in the default time zone and
        // sets the milliseconds to zero, so two results with the same time of day are equal.
        result.timeInMillis = 0
        result[Calendar.HOUR_OF_DAY] = pickedHour
        result[Calendar.MINUTE] = pickedMinuteSway
        result[Calendar.SECOND] = pickedSecond
        return result
    }

    private fun initAttr(context: Context, attr: AttributeSet) {

    }

    /**
     * Each of these properties is a getter that builds a new Calendar on every read, so no two
     * pickers share a default bound object.
     */
    companion object {
        private val DEFAULT_TIME_START: Calendar // 00:00:00
            get() {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = 0
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                return calendar
            }
        private val DEFAULT_TIME_END: Calendar
            // 23:59:59
            get() {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = 0
                calendar[Calendar.HOUR_OF_DAY] = 23
                calendar[Calendar.MINUTE] = 59
                calendar[Calendar.SECOND] = 59
                return calendar
            }
    }
}
