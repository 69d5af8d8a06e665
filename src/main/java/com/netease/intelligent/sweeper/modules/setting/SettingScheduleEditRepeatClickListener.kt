/*
 * Lets the user pick how the schedule repeats and stores it as the pair repeat and weekday in
 * activity.mSchedule. The stored pair is converted to a RepeatMode for the dialog and back again
 * on confirm.
 */
package com.netease.intelligent.sweeper.modules.setting

import android.view.View
import com.netease.intelligent.base.model.RepeatMode
import com.netease.intelligent.base.widget.dialog.WeekRepeatDialog
import com.netease.intelligent.sweeper.util.SweeperUtil

internal class SettingScheduleEditRepeatClickListener(private val activity: SettingScheduleEditActivity)
    : View.OnClickListener {
    override fun onClick(v: View) {
        // Builds the dialog's preselection from the stored repeat flag and weekday value.
        val repeatMode = SweeperUtil.weekdayToRepeatMode(activity.mSchedule.repeat, activity.mSchedule.weekday)
        WeekRepeatDialog(activity, repeatMode, null,
            { repeatModeTmp ->
                if (repeatModeTmp.type == RepeatMode.Type.Once) {
                    activity.mSchedule.repeat = 0
                } else {
                    activity.mSchedule.repeat = 1
                }
                // The current dayTime is an input to the weekday conversion, so the time already
                // set affects the stored weekday.
                activity.mSchedule.weekday = SweeperUtil.repeatModeToWeekday(repeatModeTmp, activity.mSchedule.dayTime)
                activity.mIsChange = true
                activity.updateView()
                activity.invalidateOptionsMenu()
            }
        ).show()
    }
}
