/*
 * Lets the user pick the schedule's time of day and stores it in activity.mSchedule.dayTime. The
 * stored value goes through SweeperUtil.minuteToCalendar to fill the picker and comes back through
 * calendarToMinute.
 */
package com.netease.intelligent.sweeper.modules.setting

import android.view.View
import com.netease.intelligent.base.widget.dialog.CustomTimePickerDialog
import com.netease.intelligent.sweeper.util.SweeperUtil
import java.util.Calendar

internal class SettingScheduleEditTimeClickListener(private val activity: SettingScheduleEditActivity)
    : View.OnClickListener {
    override fun onClick(v: View) {
        // The picker starts from the stored dayTime, not from the current clock time.
        val calendar = SweeperUtil.minuteToCalendar(activity.mSchedule.dayTime)
        CustomTimePickerDialog.show(activity, null, calendar, null, null, false,
            false, false,
            object : CustomTimePickerDialog.CustomTimePickerDialogListener {
                override fun onTimeSet(calendar: Calendar) {
                    // Only dayTime changes here; weekday keeps the value the repeat picker last
                    // computed.
                    activity.mSchedule.dayTime = SweeperUtil.calendarToMinute(calendar)
                    activity.mIsChange = true
                    activity.updateView()
                    activity.invalidateOptionsMenu()
                }
            })
    }
}
