/*
 * Maps each incoming control state to a one-item stream, starting the activity's countdown when
 * the device newly enters the running state.
 */
package com.netease.intelligent.massage.modules.home

import com.netease.intelligent.massage.model.ControlState
import com.netease.intelligent.massage.model.RunningTiming
import com.netease.intelligent.massage.model.Timing
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

internal class RunningControlStateMapper(
    private val activity: HomeActivity
) : Function<ControlState, Publisher<out ControlState>> {

    override fun apply(cs: ControlState): Publisher<out ControlState> {
        // Passes cs straight through when the activity already holds a Running state or cs is not
        // Running, so only a change into Running fetches timings.
        return if (activity.mControlState?.state == ControlState.State.Running || cs.state != ControlState.State.Running) {
            Flowable.just(cs)
        } else {
            // zip waits for one timing and one running timing, starts the countdown from their
            // minutes and second, then emits the original cs unchanged.
            Flowable.zip(
                activity.mWorker.getTiming(),
                activity.mWorker.getRunningTiming(),
                BiFunction<Timing, RunningTiming, ControlState> { timing, runningTiming ->
                    activity.countDownRunningTiming(timing.minute, runningTiming.minute, runningTiming.second)
                    cs
                }
            )
        }
    }
}
