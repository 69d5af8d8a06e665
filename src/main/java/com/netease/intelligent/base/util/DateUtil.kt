/*
 * Formats a date as yesterday, today, month-day or year-month-day text, and converts between clock
 * times and minute or second counts within a day.
 */
package com.netease.intelligent.base.util

import android.content.Context
import com.netease.intelligent.base.R
import java.text.SimpleDateFormat
import java.util.Calendar

object DateUtil {
    fun formatData(context: Context, date: Calendar): String {
        val today = Calendar.getInstance()
        // The day before today, across month and year ends.
        val yesterday = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }
        val format = SimpleDateFormat()
        // Other dates in the current year drop the year from the pattern, while dates in any other
        // year keep it.
        val result: String =
            if (date[Calendar.YEAR] == yesterday[Calendar.YEAR] && date[Calendar.DAY_OF_YEAR] == yesterday[Calendar.DAY_OF_YEAR]) {
                context.getString(R.string.yesterday)
            } else if (date[Calendar.YEAR] == today[Calendar.YEAR]) {
                if (date[Calendar.MONTH] == today[Calendar.MONTH] && date[Calendar.DAY_OF_MONTH] == today[Calendar.DAY_OF_MONTH]) {
                    context.getString(R.string.today)
                } else {
                    format.applyPattern("MM月dd日")
                    format.format(date.time)
                }
            } else {
                format.applyPattern("yyyy年MM月dd日")
                format.format(date.time)
            }
        return result
    }

    fun minuteToCalendar(minute: Int) = Calendar.getInstance().apply {
        // clear() drops the current date and time, so only the fields set below remain; 125
        // minutes gives 02:05.
        clear()
        set(Calendar.HOUR_OF_DAY, minute / 60)
        set(Calendar.MINUTE, minute % 60)
    }

    /**
     * Inverse of minuteToCalendar: 02:05 gives 125.
     */
    fun calendarToMinute(calendar: Calendar): Int {
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
    }

    fun secondToCalendar(second: Int) = Calendar.getInstance().apply {
        // 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
        clear()
        set(Calendar.HOUR_OF_DAY, second / 3600)
        set(Calendar.MINUTE, (second % 3600) / 60)
        set(Calendar.SECOND, (second % 3600) % 60)
    }

    /**
     * Inverse of secondToCalendar: 01:02:05 gives 3725.
     */
    fun calendarToSecond(calendar: Calendar): Int {
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND)
    }
}
