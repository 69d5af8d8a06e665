/*
 * First save check in an RxJava chain: it tests whether the schedule's time falls inside the quiet
 * period set in the activity's settings and, if so, asks the user to confirm. The caller flatMaps
 * on the returned Observable. An emitted item lets the chain continue, while completing without an
 * item stops it.
 */
package com.netease.intelligent.sweeper.modules.setting

import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.SweeperScheduleData

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

//第一重检查 与clash勿扰时段是否冲突
class SaveCheckFirst(private val activity: SettingScheduleEditActivity, private val schedule: SweeperScheduleData.SweeperSchedule) : Function<Int, ObservableSource<out Any>> {
    override fun apply(it: Int): ObservableSource<out Any> {
        val clash = activity.mSetting.quietMode == 1
        val clashStartTime = activity.mSetting.quietBeginTime
        val clashEndTime = activity.mSetting.quietEndTime
        val needToShowClashDialog = if (clash) {
            // Equal or reversed bounds mean the quiet period wraps past midnight, and the 1440
            // bound treats times as minutes of the day. For example, begin 1320 and end 420 flags
            // dayTime 60 and 1400 but not 600.
            if (clashStartTime >= clashEndTime) {
                (schedule.dayTime in 0..clashEndTime) || (schedule.dayTime in clashStartTime..1440)
            } else {
                schedule.dayTime in clashStartTime..clashEndTime
            }
        } else {
            false
        }
        return if (needToShowClashDialog) {
            Observable.create<Any> { emitter ->
                activity.runOnUiThread {
                    FlyDialog.build(activity)
                            .setTitle(R.string.sweeper_setting_schedule_edit_clash_dnd_title)
                            .setMessage(R.string.sweeper_setting_schedule_edit_clash_dnd_message)
                            .setPositiveButton(R.string.sweeper_setting_schedule_edit_clash_dnd_positive) {
                                // Confirming emits 0 so the next check runs. Cancel leads only to
                                // the dismiss handler's completion, which ends the save without an
                                // item.
                                emitter.onNext(0)
                            }
                            .setNegativeButton(R.string.cancel)
                            .doOnDimiss {
                                //取消之后啥也不干
                                emitter.onComplete()
                            }
                            .show()
                }
            }
        } else {
            Observable.just(it)
        }
    }
}
