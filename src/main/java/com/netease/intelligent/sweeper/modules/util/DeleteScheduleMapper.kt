/*
 * Maps an Equip to a request that deletes the scheduled order identified by orderId on that
 * device, through the Action Retrofit service.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.Action

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class DeleteScheduleMapper constructor(private val orderId : Int)  : Function<Equip, ObservableSource<out ResponseWrapper<Any>>>{
    override fun apply(it : Equip) : ObservableSource<out ResponseWrapper<Any>> {
        // The device id comes from the emitted Equip, so one mapper instance works for whichever
        // device the upstream yields.
        return RetrofitUtil.createService(Action::class.java).deleteOrder(it.id,orderId)
    }
}
