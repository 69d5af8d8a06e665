/*
 * Splits a count of seconds into a new RunningTiming's minute and second; for example, 135 gives 2
 * and 15.
 */
package com.netease.intelligent.massage.modules.home

import com.netease.intelligent.massage.model.RunningTiming
import io.reactivex.functions.Function

internal object RunningTimingMapper : Function<Long, RunningTiming> {
    override fun apply(it: Long): RunningTiming = RunningTiming().also { timing ->
        timing.minute = (it / 60).toInt()
        timing.second = (it % 60).toInt()
    }
}
