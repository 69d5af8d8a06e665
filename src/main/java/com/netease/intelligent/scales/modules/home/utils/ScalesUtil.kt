/*
 * Turns float readings and millisecond timestamps into display strings. The object holds no state,
 * and every call builds its own formatter, so calls can be made in any order. Dates are rendered
 * with SimpleDateFormat's default time zone and locale. When formatting throws, the timestamp
 * methods fall back to an empty string or `false` instead of propagating the error.
 */
package com.netease.intelligent.scales.modules.home.utils

import android.util.Log
import com.netease.intelligent.base.util.L
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

object ScalesUtil {
    private const val TAG = "ScalesUtil"

    /**
     * "#.#" keeps at most one decimal and drops a trailing zero, so 12.0f gives "12" and 12.36f
     * gives "12.4".
     */
    fun formatDouble3(d: Float): String {
        val df = DecimalFormat("#.#")
        return df.format(d)
    }

    /**
     * "0.0" always prints exactly one decimal and a leading zero, so 12f gives "12.0" and 0.5f
     * gives "0.5".
     */
    fun formatDouble1(d: Float): String {
        val df = DecimalFormat("0.0")
        return df.format(d)
    }

    /**
     * @param time 以毫秒为单位的时间（可由System.currentTimeMillis()获取）
     * @return 返回 HH:mm 格式的时间
     */
    fun time2String(time: Long): String {
        try {
            val date = Date()
            date.time = time

            val sDateFormat = SimpleDateFormat("HH:mm")
            return sDateFormat.format(date).toString()
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
            return ""
        }
    }

    /**
     * @param t1 以毫秒为单位的时间（可由System.currentTimeMillis()获取）
     * @param t2 以毫秒为单位的时间（可由System.currentTimeMillis()获取）
     * @return 是否同一天
     */
    fun equalsTime(t1 : Long, t2 : Long) : Boolean{
        var tt2: String? = null
        // Compares dates as "yyyy/MM/dd" strings, which means two times match only when they fall
        // on the same calendar day in the default time zone. For example, 23:59 and 00:01 the next
        // day give `false`.
        val sDateFormat = SimpleDateFormat("yyyy/MM/dd")

        val tt1: String? = try {
            val date = Date()
            date.time = t1
            sDateFormat.format(date)
        } catch (e : Exception) {
            null
        }

        try {
            val date = Date()
            date.time = t2
            tt2 = sDateFormat.format(date)
        } catch (e : Exception) {
            L.exception(e)
        }

        // If either formatting step failed, its string stays null and the result is `false`.
        return tt1 != null && tt2 != null && tt1 == tt2
    }

    /**
     * @param time 以毫秒为单位的时间（可由System.currentTimeMillis()获取）
     * @param patterns 日期格式
     * @return 返回特定日期格式的时间
     */
    fun time2String(time: Long, patterns: String): String {
        try {
            val date = Date()
            date.time = time
            // An invalid pattern makes this constructor throw, and the catch then returns "".
            val sDateFormat = SimpleDateFormat(patterns)
            return sDateFormat.format(date).toString()
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
            return ""
        }
    }
}
