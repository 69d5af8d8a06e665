/*
 * Third save check: if the schedule names a map, it fetches the memory maps through
 * SweeperUtil.handleTimeout, stores them on the activity, and continues only if the map is still
 * listed. A deleted map makes the schedule fall back to the current map with its rooms cleared.
 * The chain then completes without emitting, ending this save attempt.
 */
package com.netease.intelligent.sweeper.modules.setting

import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.SweeperScheduleData
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.util.SweeperUtil

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

//第三重检查 如果地图被删除，则改用当前地图
class SaveCheckThird(private val activity: SettingScheduleEditActivity, private val schedule: SweeperScheduleData.SweeperSchedule) : Function<Any, ObservableSource<out Any>> {
    override fun apply(it: Any): ObservableSource<out Any> {
        // A mapId of 0 skips the lookup and passes the value straight through.
        return if (schedule.mapId == 0L) {
            Observable.just(it)
        } else {
            SweeperUtil.handleTimeout(SweeperManager.get().getMemoryMaps(), activity)
                    .doOnNext {
                        activity.mMemoryMaps = it
                    }
                    .flatMap {
                        // A null mapList counts as missing, so the deleted-map path is taken.
                        if (it.mapList?.map { it.mapId }?.contains(schedule.mapId) == true) {
                            Observable.just(0)
                        } else {
                            Observable.create { emitter ->
                                activity.runOnUiThread {
                                    FlyDialog
                                            .build(activity)
                                            .setTitle(R.string.sweeper_setting_schedule_edit_map_is_deleted_title)
                                            .setMessage(R.string.sweeper_setting_schedule_edit_map_is_deleted_message)
                                            .setPositiveButton(R.string.i_see)
                                            .doOnDimiss {
                                                // The rooms belong to the old map, so both room
                                                // fields are reset before the view and map are
                                                // redrawn.
                                                activity.mSchedule.mapId = it.currentMapId
                                                activity.mSchedule.rooms = null
                                                activity.mSchedule.roomsName = null
                                                activity.updateView()
                                                activity.updateMap()
                                                // No item is emitted, so the save stops here.
                                                emitter.onComplete()
                                            }
                                            .show()
                                }
                            }
                        }
                    }
        }
    }
}
