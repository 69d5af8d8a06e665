/*
 * Mapping step that turns an Equip into a request saving one scheduled cleaning. It combines the
 * device id with the schedule's fields and the room strings fixed at construction.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.Action
import com.netease.intelligent.sweeper.model.SweeperScheduleData

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * 保存定时清扫请求
 */
internal class ScheduleSettingRequest(private val schedule: SweeperScheduleData.SweeperSchedule, private val roomsString: String, private val roomsNameString: String) : Function<Equip, ObservableSource<out ResponseWrapper<Any>>> {

    override fun apply(it: Equip): ObservableSource<out ResponseWrapper<Any>> {
        // Arguments are positional, so their order must match setOrder's parameters: device id,
        // schedule settings, map id, room ids, room names, and then clean scheme id.
        return RetrofitUtil.createService(Action::class.java).setOrder(it.id,
                schedule.enable,
                schedule.repeat,
                schedule.orderId,
                schedule.weekday,
                schedule.dayTime,
                schedule.cleanMode.value,
                schedule.windPower,
                schedule.waterControl,
                schedule.repeatClean,
                schedule.mapId,
                roomsString,
                roomsNameString,
                schedule.cleanSchemeId)
    }
}
