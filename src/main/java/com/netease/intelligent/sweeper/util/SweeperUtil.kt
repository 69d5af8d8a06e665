/*
 * Shared sweeper helpers convert between device and UI forms: minutes of the day and Calendar, a
 * seven-bit weekday mask and RepeatMode, and numeric power or water preference values and seek bar
 * levels. buildId makes increasing ids from the clock and keeps its last result in lastId, the
 * object's only state, across calls. The Observable extensions pass responses to the kernel
 * handlers and show a timeout dialog for code -103 or a TimeoutException.
 */
package com.netease.intelligent.sweeper.util

import android.content.Context
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.RepeatMode
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.api.handleAnyResponseWithoutMap
import com.netease.intelligent.kernel.api.handleListResponse
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.PreferenceValueEnum
import com.netease.intelligent.sweeper.modules.widget.AbstractSeekBar
import code.solution.widget.dialog.FlyDialog
import io.reactivex.Observable
import java.util.Calendar
import java.util.concurrent.TimeoutException

object SweeperUtil {

    // 通过当前时间生成id
    private var lastId: Int? = null

    /**
     * Returns whole seconds since the epoch, but never a value at or below the last one. Calls at
     * seconds 1000, 1000 and 1001 return 1000, 1001 and 1002; the third call bumps again because
     * 1001 is not above the stored 1001.
     */
    fun buildId(): Int {
        val id = (System.currentTimeMillis() / 1000).toInt()
        if (lastId != null && id <= lastId!!) {
            lastId = (lastId ?: 0) + 1
        } else {
            lastId = id
        }
        return lastId!!
    }

    // 分钟和日历相互转化
    fun minuteToCalendar(minute: Int): Calendar {
        val calendar = Calendar.getInstance()
        // Clearing drops the date and seconds, so only the hour and minute are set; for example,
        // 545 becomes 09:05.
        calendar.clear()
        calendar.set(Calendar.HOUR_OF_DAY, minute / 60)
        calendar.set(Calendar.MINUTE, minute % 60)
        return calendar
    }

    fun calendarToMinute(calendar: Calendar): Int {
        // Inverse of minuteToCalendar, ignoring date and seconds: 09:05 gives 545.
        return calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]
    }

    // 单次执行和表格类型与weekday相互转化
    fun weekdayToRepeatMode(repeat: Int, weekday: Int): RepeatMode {
        // A repeat flag of 0 means run once, whatever the weekday mask holds.
        if (repeat == 0) {
            return RepeatMode.fromType(RepeatMode.Type.Once)
        }
        // Bits 1 to 6 of the mask move down to bits 0 to 5, and bit 0 moves up to bit 6. For
        // example, mask 3 becomes 1 or 64, which is 65.
        return RepeatMode.fromCode(weekday shr 1 or ((weekday and 0x01) shl 6))
    }

    fun repeatModeToWeekday(repeatMode: RepeatMode, dayTime: Int): Int {
        // For a one-shot task, the mask marks the single day of the next run. That day is today if
        // dayTime is still ahead, and tomorrow otherwise.
        if (repeatMode.type == RepeatMode.Type.Once) {
            // Takes today's date and the current seconds, so a dayTime equal to the current minute
            // usually counts as already passed.
            val cupTime = Calendar.getInstance()
            cupTime[Calendar.HOUR_OF_DAY] = dayTime / 60
            cupTime[Calendar.MINUTE] = dayTime % 60
            val now = Calendar.getInstance()
            val weekday = if (cupTime.after(now)) {
                // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so subtracting 1 gives
                // today's bit.
                now.get(Calendar.DAY_OF_WEEK) - 1
            } else {
                if (now.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    // Tomorrow after Saturday wraps to Sunday, which is bit 0.
                    return 1
                }
                // The unshifted DAY_OF_WEEK is tomorrow's bit. At 10:00 on a Tuesday (3), a
                // 540-minute task gives 1 shl 3, which is 8.
                now.get(Calendar.DAY_OF_WEEK)
            }
            return 1 shl weekday
        }
        // Bits 0 to 5 of the code shift up to bits 1 to 6, and isSundayPick supplies bit 0. A code
        // of 65 with Sunday picked gives 2 or 1, which is 3.
        return (repeatMode.code and 0x3f shl 1) or if (repeatMode.isSundayPick()) 1 else 0x00
    }

    // 吸力水量转化
    fun powerWaterValueToLevel(value: Int): AbstractSeekBar.PowerWaterLevel? {
        // Accepts both power and water values. The first matching branch wins, and any other value
        // gives null.
        return when (value) {
            PreferenceValueEnum.Close.value, PreferenceValueEnum.WaterClose.value -> AbstractSeekBar.PowerWaterLevel.Close
            PreferenceValueEnum.PowerLow.value, PreferenceValueEnum.WaterLow.value -> AbstractSeekBar.PowerWaterLevel.Low
            PreferenceValueEnum.PowerMiddle.value, PreferenceValueEnum.WaterMiddle.value -> AbstractSeekBar.PowerWaterLevel.Middle
            PreferenceValueEnum.PowerHigh.value, PreferenceValueEnum.WaterHigh.value -> AbstractSeekBar.PowerWaterLevel.High
            else -> null
        }
    }

    /**
     * The level alone cannot say whether it is power or water, so each kind has its own mapping.
     */
    fun powerLevelToEnum(level: AbstractSeekBar.PowerWaterLevel): PreferenceValueEnum = when (level) {
        AbstractSeekBar.PowerWaterLevel.Close -> PreferenceValueEnum.Close
        AbstractSeekBar.PowerWaterLevel.Low -> PreferenceValueEnum.PowerLow
        AbstractSeekBar.PowerWaterLevel.Middle -> PreferenceValueEnum.PowerMiddle
        AbstractSeekBar.PowerWaterLevel.High -> PreferenceValueEnum.PowerHigh
    }

    fun waterLevelToEnum(level: AbstractSeekBar.PowerWaterLevel): PreferenceValueEnum = when (level) {
        AbstractSeekBar.PowerWaterLevel.Close -> PreferenceValueEnum.WaterClose
        AbstractSeekBar.PowerWaterLevel.Low -> PreferenceValueEnum.WaterLow
        AbstractSeekBar.PowerWaterLevel.Middle -> PreferenceValueEnum.WaterMiddle
        AbstractSeekBar.PowerWaterLevel.High -> PreferenceValueEnum.WaterHigh
    }

    // 处理任务、清扫超时返回
    fun <T> Observable<ResponseWrapper<T>>.handleTimeout(context: Context): Observable<T> {
        // The handler shows the timeout dialog and returns true only for code -103; it returns
        // false for all other codes, leaving them to handleAnyResponse.
        return handleAnyResponse {
            if (it.response.code == -103) {
                val dialog = FlyDialog.build(context)
                        .setTitle(R.string.sweeper_setting_timeout)
                        .setPositiveButton(R.string.i_see)
                dialog.show()
                true
            } else {
                false
            }
        }.doOnError {
            if (it is TimeoutException) {
                FlyDialog.build(context)
                        .setTitle(R.string.sweeper_setting_timeout)
                        .setPositiveButton(R.string.i_see)
                        .show()
            }
        }
    }

    // The plain forms that settings and map management call.
    @JvmName("handleTimeoutOf")
    fun <T> handleTimeout(observable: Observable<ResponseWrapper<T>>, context: Context) = observable.handleTimeout(context)

    /**
     * The distinct JVM names keep these forms from clashing with the extensions of the same name,
     * which take the same two parameters on the JVM.
     */
    @JvmName("handleTimeoutWithoutMapOf")
    fun <T> handleTimeoutWithoutMap(observable: Observable<ResponseWrapper<T>>, context: Context) =
        observable.handleTimeoutWithoutMap(context)

    /**
     * The same timeout handling goes through handleListResponse and emits the list.
     */
    fun <T> Observable<ResponseWrapper<ListResponse<T>>>.handleListTimeout(context: Context): Observable<List<T>> {
        return handleListResponse {
            if (it.response.code == -103) {
                val dialog = FlyDialog.build(context)
                        .setTitle(R.string.sweeper_setting_timeout)
                        .setPositiveButton(R.string.i_see)
                dialog.show()
                true
            } else {
                false
            }
        }.doOnError {
            if (it is TimeoutException) {
                FlyDialog.build(context)
                        .setTitle(R.string.sweeper_setting_timeout)
                        .setPositiveButton(R.string.i_see)
                        .show()
            }
        }
    }

    /**
     * The same timeout handling goes through handleAnyResponseWithoutMap, which keeps the
     * ResponseWrapper type as the emitted type.
     */
    fun <T> Observable<ResponseWrapper<T>>.handleTimeoutWithoutMap(context: Context): Observable<ResponseWrapper<T>> {
        return handleAnyResponseWithoutMap {
            if (it.response.code == -103) {
                val dialog = FlyDialog.build(context)
                        .setTitle(R.string.sweeper_setting_timeout)
                        .setPositiveButton(R.string.i_see)
                dialog.show()
                true
            } else {
                false
            }
        }.doOnError {
            if (it is TimeoutException) {
                FlyDialog.build(context)
                        .setTitle(R.string.sweeper_setting_timeout)
                        .setPositiveButton(R.string.i_see)
                        .show()
            }
        }
    }
}
