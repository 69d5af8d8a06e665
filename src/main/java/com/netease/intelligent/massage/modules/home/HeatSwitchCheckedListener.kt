package com.netease.intelligent.massage.modules.home

import android.view.View
import android.widget.CompoundButton
import com.netease.intelligent.massage.model.ControlState
import com.netease.intelligent.massage.model.HeatState

internal class HeatSwitchCheckedListener(
    private val activity: HomeActivity
) : CompoundButton.OnCheckedChangeListener {

    /** The activity, as the reset task reaches it. */
    val outer: HomeActivity get() = activity

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            if (activity.checkOpenHeat()) {
                activity.mHeatLowTV.visibility = View.VISIBLE
                activity.mHeatMiddleTV.visibility = View.VISIBLE
                activity.mHeatHighTV.visibility = View.VISIBLE
            } else {
                // If checkOpenHeat refuses, HeatSwitchRetryTask runs after 500 ms. The early
                // return skips the device write, and the level labels keep their current
                // visibility.
                activity.mHeatSwitch.postDelayed(HeatSwitchRetryTask(this), 500L)
                return
            }
        } else {
            activity.mHeatLowTV.visibility = View.GONE
            activity.mHeatMiddleTV.visibility = View.GONE
            activity.mHeatHighTV.visibility = View.GONE
        }
        // Heat counts as on only when a heat state is known and it is not closed
        val heatOn = activity.mHeatState != null && activity.mHeatState?.state != HeatState.State.Close
        // A write goes out only while running and when the switch disagrees with the known heat
        // state. A flip that already matches the device sends nothing.
        if (isChecked != heatOn
            && activity.mControlState?.state == ControlState.State.Running) {
            activity.setHeatState(activity.getSelectedHeatState())
        }
    }
}

/** The heat switch's listener, under the name the reset task gives it. */
internal typealias InitSwitchListener = HeatSwitchCheckedListener

/** Turns the heat switch back off (see InitSwitchRunnable). */
internal typealias HeatSwitchRetryTask = InitSwitchRunnable
