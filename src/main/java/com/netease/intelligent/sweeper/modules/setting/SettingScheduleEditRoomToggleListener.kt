/*
 * Reacts to the room-selection switch by recording the wish in mIsWantToSelectRoom and scrolling
 * the form to its end.
 */
package com.netease.intelligent.sweeper.modules.setting

import android.view.View
import android.widget.CompoundButton

internal class SettingScheduleEditRoomToggleListener(private val activity: SettingScheduleEditActivity)
    : (@ParameterName("buttonView") CompoundButton, @ParameterName("isChecked") Boolean) -> Unit {
    override fun invoke(buttonView: CompoundButton, isChecked: Boolean) {
        // A callback that repeats the current state is ignored, so the edit is not marked changed.
        if (isChecked != activity.mIsWantToSelectRoom) {
            activity.mIsWantToSelectRoom = isChecked
            activity.mIsChange = true
            activity.updateView()
            // Posting defers the scroll until after updateView's layout pass;
            // fullScroll(FOCUS_DOWN) then moves to the bottom.
            activity.mContentSV.post {
                activity.mContentSV.fullScroll(View.FOCUS_DOWN)
            }
        }
    }
}
