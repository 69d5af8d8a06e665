/*
 * Shows a single-choice list of clean modes and stores the picked mode in activity.mSchedule. Each
 * pick also resets suction and water to their middle presets, marks the edit as changed and
 * refreshes the screen.
 */
package com.netease.intelligent.sweeper.modules.setting

import android.view.View
import com.netease.intelligent.base.widget.SelectDialog
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.ModeControlTypeEnum
import com.netease.intelligent.sweeper.model.PreferenceValueEnum

internal class SettingScheduleEditModeClickListener(private val activity: SettingScheduleEditActivity)
    : View.OnClickListener {
    override fun onClick(v: View) {
        // When SweeperConfig.isPro() is true, only AutoClean and MopClean are offered; otherwise
        // SideClean is added as a third choice.
        val listModes = if (SweeperConfig.isPro()) { arrayOf(ModeControlTypeEnum.AutoClean, ModeControlTypeEnum.MopClean) }
            else { arrayOf(ModeControlTypeEnum.AutoClean, ModeControlTypeEnum.MopClean, ModeControlTypeEnum.SideClean) }
        SelectDialog.Builder(activity).apply {
            for (mode in listModes) {
                // The last argument checks the row whose mode equals the schedule's current
                // cleanMode.
                addItem(mode.getString(activity), null, null, null,
                    activity.mSchedule.cleanMode == mode)
            }
            setOnSingleSelectListener {
                // it is the chosen row index, which lines up with listModes because rows were
                // added in that order.
                val modeTmp = listModes[it]
                activity.mSchedule.cleanMode = modeTmp
                // Each mode in either list falls into this first branch. A pick therefore always
                // sets windPower to PowerMiddle and waterControl to WaterMiddle.
                when (modeTmp) {
                    ModeControlTypeEnum.AutoClean, ModeControlTypeEnum.SideClean, ModeControlTypeEnum.MopClean -> {
                        activity.mSchedule.windPower = PreferenceValueEnum.PowerMiddle.value
                        activity.mSchedule.waterControl = PreferenceValueEnum.WaterMiddle.value
                    }
                    else -> {}
                }
                activity.mIsChange = true
                activity.updateView()
                // invalidateOptionsMenu makes Android rebuild the options menu after the edit.
                activity.invalidateOptionsMenu()
            }
        }.show()
    }
}
