/*
 * Mapping step that turns an Equip into a request for that device's scheduled-cleaning settings,
 * keyed only by the device id.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.Action
import com.netease.intelligent.sweeper.model.SweeperScheduleData

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object ScheduleRequest : Function<Equip, ObservableSource<out ResponseWrapper<SweeperScheduleData>>> {

    override fun apply(it: Equip): ObservableSource<out ResponseWrapper<SweeperScheduleData>> {
        // A new Action service is created for each Equip that passes through.
        return RetrofitUtil.createService(Action::class.java).getOrderSetting(it.id)
    }

}
