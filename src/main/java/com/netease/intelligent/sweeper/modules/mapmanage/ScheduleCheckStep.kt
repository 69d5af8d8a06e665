/*
 * flatMap step that returns a Boolean about the edited map. A true input passes straight through,
 * while false triggers a schedule lookup through SweeperManager.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.sweeper.modules.util.SweeperManager

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class ScheduleCheckStep(private val activity: MapEditActivity) : Function<Boolean, ObservableSource<out Boolean>> {

    @Throws(Exception::class)
    override fun apply(t: Boolean): ObservableSource<out Boolean> {
        return if (t.not()) {
            SweeperManager.get().getSchedule()
                .handleAnyResponse({ true })
                .map { data ->
                    data.orderList?.any { it.mapId == activity.mMapId } ?: false
                }
        } else {
            Observable.just(true)
        }
    }

}
