/*
 * Combines seven device readings into one update of the home activity: five of them are stored in
 * the activity's fields on the calling thread, then the screen updates are posted to the UI
 * thread.
 */
package com.netease.intelligent.massage.modules.home

import com.netease.intelligent.massage.model.ControlState
import com.netease.intelligent.massage.model.Electric
import com.netease.intelligent.massage.model.HeatState
import com.netease.intelligent.massage.model.RunningTiming
import com.netease.intelligent.massage.model.Timing
import com.netease.intelligent.massage.model.UsbState
import com.netease.intelligent.massage.model.Version
import io.reactivex.functions.Function7

internal class GetDeviceDataHandler(private val activity: HomeActivity) : Function7<ControlState, Timing, Electric, RunningTiming, HeatState, UsbState, Version, Unit> {
    override fun apply(controlState: ControlState, timing: Timing, electric: Electric, runningTiming: RunningTiming, heatState: HeatState, usbState: UsbState, version: Version) {
        activity.mControlState = controlState
        activity.mTiming = timing
        activity.mUsbState = usbState
        activity.mRunningTiming = runningTiming
        activity.mHeatState = heatState

        // Only the view updates are posted to the UI thread; electric and version are not stored.
        activity.runOnUiThread {
            activity.updateElectric(electric)
            activity.updateUsbState(usbState)
            activity.updateVersion(version)
            activity.updateTiming(timing)
            activity.updateRunningTiming(runningTiming)

            // Control state, heat state and the countdown are refreshed only while the device is
            // running.
            if (controlState.state == ControlState.State.Running) {
                activity.updateControlState(controlState)
                activity.updateHeatState(heatState)

                // Passes timing's minutes with the running time's minute and second.
                activity.countDownRunningTiming(timing.minute, runningTiming.minute, runningTiming.second)
            }
        }
    }
}
