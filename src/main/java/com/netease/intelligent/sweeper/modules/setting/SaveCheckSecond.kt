/*
 * Second save check: when the user chose room-specific cleaning but the schedule has no rooms, it
 * shows a notice and completes without emitting, so the save stops. Otherwise it passes the
 * incoming value on unchanged.
 */
package com.netease.intelligent.sweeper.modules.setting

import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.SweeperScheduleData

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

//第二重检查 如果是指定房间清扫，是否有选定房间
class SaveCheckSecond(private val activity: SettingScheduleEditActivity, private val schedule: SweeperScheduleData.SweeperSchedule) : Function<Any, ObservableSource<out Any>> {
    override fun apply(it: Any): ObservableSource<out Any> {
        // A null rooms list counts as empty here, because null == false is false.
        return if (!activity.mIsWantToSelectRoom || schedule.rooms?.isEmpty() == false) {
            Observable.just(it)
        } else {
            Observable.create<Any> { emitter ->
                activity.runOnUiThread {
                    FlyDialog
                            .build(activity)
                            .setTitle(R.string.sweeper_setting_schedule_edit_no_select_room)
                            .setPositiveButton(R.string.i_see)
                            .doOnDimiss {
                                // Completing with no item ends the chain once the notice closes.
                                emitter.onComplete()
                            }
                            .show()
                }
            }
        }
    }
}
