/*
 * A LinearLayout that inflates three GradientNumberPickerView columns for hour, minute and second
 * and keeps them inside a start-to-end time of day. Each constructor inflates the layout and
 * registers this view as the value listener of all three pickers. init then stores copies of the
 * bounds, clamps a starting time into them, and gives each picker a min, a max, zero-padded labels
 * and a selected value. Any picker change reaches the optional OnTimeChangedListener as a new
 * Calendar built from the three current values. Only hour, minute and second are compared, so the
 * dates inside the Calendars play no part in the range.
 */
package com.netease.intelligent.base.widget.datepicker

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.netease.intelligent.base.R
import com.netease.intelligent.base.widget.GradientNumberPickerView
import java.util.Calendar
import kotlin.properties.Delegates

/**
 *
 * Class description:时分秒选择widget
 *
 */
class HintTimePicker : LinearLayout, GradientNumberPickerView.OnValueChangeListener{

    /**
     * initInternal assigns these in every constructor; reading one before that throws
     * IllegalStateException from the notNull delegate.
     */
    private var mHourPickerView: GradientNumberPickerView by Delegates.notNull()
    private var mMinutePickerView: GradientNumberPickerView by Delegates.notNull()
    private var mSecondPickerView: GradientNumberPickerView by Delegates.notNull()

    private var mOnTimeChangedListener: OnTimeChangedListener? = null

    /**
     * Bounds of the allowed time of day, of which only the hour, minute and second fields are
     * read. The defaults come from companion getters that build a new Calendar on each access, so
     * no two pickers share an instance.
     */
    private var mStartTime = DEFAULT_TIME_START
    private var mEndTime = DEFAULT_TIME_END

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

    private fun initAttr(context: Context, attrs: AttributeSet) {
    }

    /**
     * Built fresh on each read from the pickers' current values, so changing the returned Calendar
     * does not affect the view.
     */
    val value: Calendar
        get() = getCalendar(mHourPickerView.getValue(), mMinutePickerView.getValue(), mSecondPickerView.getValue())

    /**
     * 初始化
     */
    fun init(defaultTime: Calendar? = null,
             startTime: Calendar? = null,
             endTime: Calendar? = null,
             hourDisplay: Boolean = true,
             minuteDisplay: Boolean = true,
             secondDisplay: Boolean = true) {

        // Cloning keeps later changes to the caller's Calendars from moving these bounds. A null
        // argument keeps the current bound, which is either the default or the value from an
        // earlier init call.
        if (startTime != null) {
            mStartTime = startTime.clone() as Calendar
        }
        if (endTime != null) {
            mEndTime = endTime.clone() as Calendar
        }

        // With no default time the picker opens on the start time. Example: with start 09:30:00
        // and default 08:15:00, hour 9 is compared with 8, so the start check below resets
        // currentTime to 09:30:00.
        val currentTime: Calendar = defaultTime?.clone() as Calendar? ?: mStartTime.clone() as Calendar

        // fix default time if it is not in valid range (hour, then minute, then second)
        if (compareValuesBy(mStartTime, currentTime, { it.get(Calendar.HOUR_OF_DAY) }, { it.get(Calendar.MINUTE) }, { it.get(Calendar.SECOND) }) > 0) {
            currentTime.time = mStartTime.time
        }
        // The same rule applies against the end, and runs after the start check, so the end wins
        // when both apply.
        if (compareValuesBy(mEndTime, currentTime, { it.get(Calendar.HOUR_OF_DAY) }, { it.get(Calendar.MINUTE) }, { it.get(Calendar.SECOND) }) < 0) {
            currentTime.time = mEndTime.time
        }

        // Each setter takes its range from currentTime rather than from the other pickers, so the
        // minute and second lists follow the clamped hour and minute.
        setValuesForHour(currentTime)
        setValuesForMinute(currentTime)
        setValuesForSecond(currentTime)

        // Visibility is set on the picker's parent, so a hidden field removes its whole container.
        // The hidden picker keeps its value, and that value still goes into value and
        // onTimeChanged.
        if(hourDisplay) {
            (mHourPickerView.parent as View).visibility = View.VISIBLE
        }else{
            (mHourPickerView.parent as View).visibility = View.GONE
        }

        if(minuteDisplay){
            (mMinutePickerView.parent as View).visibility = View.VISIBLE
        }else{
            (mMinutePickerView.parent as View).visibility = View.GONE
        }

        if(secondDisplay){
            (mSecondPickerView.parent as View).visibility = View.VISIBLE
        }else{
            (mSecondPickerView.parent as View).visibility = View.GONE
        }
    }

    /**
     * Replaces any earlier listener, because only one is held.
     */
    fun setOnTimeChangedListener(listener: OnTimeChangedListener) {
        mOnTimeChangedListener = listener
    }

    private fun initInternal(context: Context) {
        // Inflating with this as root adds the layout's views as children of this LinearLayout,
        // and the lookups below need that layout to contain the three picker ids.
        val inflate = LinearLayout.inflate(context, R.layout.widget_hint_time_picker_layout, this)
        mHourPickerView = inflate.findViewById(R.id.hour_picker)
        mMinutePickerView = inflate.findViewById(R.id.minute_picker)
        mSecondPickerView = inflate.findViewById(R.id.second_picker)
        mHourPickerView.setOnValueChangedListener(this)
        mMinutePickerView.setOnValueChangedListener(this)
        mSecondPickerView.setOnValueChangedListener(this)

    }

    /**
     * Picker values are real hours, and label i shows start + i. Example: 09:30 to 18:00 gives 10
     * labels "09".."18", and a picked hour of 20 would be clamped to 18. No response or animation
     * is requested.
     */
    private fun setValuesForHour(calendar: Calendar) {
        val pickedHour: Int = calendar.get(Calendar.HOUR_OF_DAY)
        val validRangeForHour: IntArray = getValidRangeForHour(calendar)
        val start: Int = validRangeForHour.get(0)
        val stop: Int  = validRangeForHour.get(1)
        val displayedIndex = stop - start + 1
        val displayedValues: Array<String> = Array(displayedIndex) {""}
        for (i in 0..displayedValues.size-1) {
            displayedValues[i] = String.format("%02d", start + i)
        }
        setValuesForPickerView(mHourPickerView, if(pickedHour < start) start else if(pickedHour > stop) stop else pickedHour, start, stop, displayedValues, false, false)
    }

    /**
     * Follows the same pattern as the hours, with the range depending on the calendar's hour.
     */
    private fun setValuesForMinute(calendar: Calendar) {
        val pickedMinuteSway: Int = calendar.get(Calendar.MINUTE)
        val validRangeForMinute: IntArray = getValidRangeForMinute(calendar)
        val start: Int = validRangeForMinute.get(0)
        val stop: Int  = validRangeForMinute.get(1)
        val displayedIndex = stop - start + 1
        val displayedValues: Array<String> = Array(displayedIndex) {""}
        for (i in 0..displayedValues.size-1) {
            displayedValues.set(i, String.format("%02d", start + i))
        }

        setValuesForPickerView(mMinutePickerView, if(pickedMinuteSway < start) start else if(pickedMinuteSway > stop) stop else pickedMinuteSway, start, stop, displayedValues, false, false)
    }

    /**
     * Follows the same pattern again, except that the second range depends on both the hour and
     * the minute.
     */
    private fun setValuesForSecond(calendar: Calendar) {
        val pickedSecond: Int = calendar.get(Calendar.SECOND)
        val validRangeForSecond: IntArray = getValidRangeForSecond(calendar)
        val start: Int = validRangeForSecond.get(0)
        val stop: Int  = validRangeForSecond.get(1)
        val displayedIndex = stop - start + 1
        val displayedValues: Array<String> = Array(displayedIndex) {""}
        for (i in 0..displayedValues.size-1) {
            displayedValues.set(i, String.format("%02d", start + i))
        }
        setValuesForPickerView(mSecondPickerView, if(pickedSecond < start) start else if(pickedSecond > stop) stop else pickedSecond, start, stop, displayedValues, false, false)
    }

    /**
     * Rejects a label list that is null, empty or shorter than the span. For example, newStart 9
     * and newStop 18 give a span of 10, so at least 10 labels are needed.
     */
    private fun setValuesForPickerView(pickerView: GradientNumberPickerView,
                                       newSway: Int, newStart: Int, newStop: Int,
                                       newDisplayedVales: Array<String>?, needRespond: Boolean, anim: Boolean) {
        if (newDisplayedVales == null) {
            throw IllegalArgumentException("newDisplayedVales should not be null.")
        }
        if (newDisplayedVales.isEmpty()) {
            throw IllegalArgumentException("newDisplayedVales's length should not be 0.")
        }
        val newSpan: Int = newStop - newStart + 1
        if (newDisplayedVales.size < newSpan) {
            throw IllegalArgumentException("newDisplayedVales's length should not be less than newSpan.")
        }
        // The old range and value are read before any setter changes them; oldValue is used only
        // on the animated path.
        val oldStart: Int = pickerView.getMinValue()
        val oldEnd: Int = pickerView.getMaxValue()
        val oldSpan: Int = oldEnd - oldStart + 1
        val oldValue: Int = pickerView.getValue()
        pickerView.setMinValue(newStart)
        // When the span grows, the longer label list is set before the max widens. Otherwise the
        // max narrows first and the shorter list follows.
        if (newSpan > oldSpan) {
            pickerView.setDisplayedValues(newDisplayedVales)
            pickerView.setMaxValue(newStop)
        } else {
            pickerView.setMaxValue(newStop)
            pickerView.setDisplayedValues(newDisplayedVales)
        }
        if (anim) {
            pickerView.smoothScrollToValue(if(oldValue >= newStart) oldValue else newStart, newSway, needRespond)
        } else {
            pickerView.setValue(newSway)
        }
    }

    /**
     * The picker and its old and new values are not used here, because the listener receives the
     * full time rebuilt from all three columns. If no listener is set, the change is dropped.
     */
    override fun onValueChange(picker: GradientNumberPickerView, oldVal: Int, newVal: Int) {
        mOnTimeChangedListener?.onTimeChanged(value)
    }

    /**
     * Hours always run from the start hour to the end hour, for example 9..18 for 09:30 to 18:00.
     */
    private fun getValidRangeForHour(calendar: Calendar): IntArray {
        return intArrayOf(mStartTime.get(Calendar.HOUR_OF_DAY), mEndTime.get(Calendar.HOUR_OF_DAY))
    }

    /**
     * Only the start and end hours narrow the minutes, e.g. 09:30 to 18:00 gives 30..59 at hour 9
     * and 0..59 at hour 12; the seconds likewise at the start and end minutes.
     */
    private fun getValidRangeForMinute(calendar: Calendar): IntArray {
        return intArrayOf(if (calendar.get(Calendar.HOUR_OF_DAY) == mStartTime.get(Calendar.HOUR_OF_DAY)) mStartTime.get(Calendar.MINUTE) else 0,
                if (calendar.get(Calendar.HOUR_OF_DAY) == mEndTime.get(Calendar.HOUR_OF_DAY)) mEndTime.get(Calendar.MINUTE) else 59)
    }

    /**
     * Seconds narrow only when both the hour and the minute match a bound. For example, with start
     * 09:30:15 the range is 15..59 at 09:30 and 0..59 at 09:31.
     */
    private fun getValidRangeForSecond(calendar: Calendar): IntArray {
        return intArrayOf(if (calendar.get(Calendar.HOUR_OF_DAY) == mStartTime.get(Calendar.HOUR_OF_DAY) && calendar.get(Calendar.MINUTE) == mStartTime.get(Calendar.MINUTE)) mStartTime.get(Calendar.SECOND) else 0,
                if (calendar.get(Calendar.HOUR_OF_DAY) == mEndTime.get(Calendar.HOUR_OF_DAY) && calendar.get(Calendar.MINUTE) == mEndTime.get(Calendar.MINUTE)) mEndTime.get(Calendar.SECOND) else 59)
    }

    /**
     * Starting from epoch time 0 gives every result the same date in the default time zone, so
     * results differ only in the three picked fields.
     */
    private fun getCalendar(pickedHour: Int, pickedMinuteSway: Int, pickedSecond: Int): Calendar {
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = 0
        calendar.set(Calendar.HOUR_OF_DAY, pickedHour)
        calendar.set(Calendar.MINUTE, pickedMinuteSway)
        calendar.set(Calendar.SECOND, pickedSecond)
        return calendar
    }

    companion object {

        /**
         * This is a getter rather than a stored value, so each read builds a new Calendar set to
         * 00:00:00 on the epoch date.
         */
        private val DEFAULT_TIME_START: Calendar
            get() {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = 0
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                return calendar
            }

        /**
         * This also builds a new Calendar on each read, set to 23:59:59, so together with the
         * start default the range covers the whole day.
         */
        private val DEFAULT_TIME_END: Calendar
            get() {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = 0
                calendar.set(Calendar.HOUR_OF_DAY, 23)
                calendar.set(Calendar.MINUTE, 59)
                calendar.set(Calendar.SECOND, 59)
                return calendar
            }
    }

    /**
     * Called with the Calendar from value after any column changes.
     */
    interface OnTimeChangedListener {
        fun onTimeChanged(calendar: Calendar)
    }
}
