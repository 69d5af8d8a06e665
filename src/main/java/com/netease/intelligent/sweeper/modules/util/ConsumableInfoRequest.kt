/*
 * RxJava mapping step that turns an Equip into the consumable-info request, so a stream of devices
 * can be flatMapped into server responses.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.Action
import com.netease.intelligent.sweeper.model.SweeperConsumableData

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * 查询耗材信息请求
 */
object ConsumableInfoRequest : Function<Equip, ObservableSource<out ResponseWrapper<SweeperConsumableData>>> {
    /**
     * Builds a fresh Action service on each call and keys the query only by the device's id.
     */
    override fun apply(it: Equip): ObservableSource<out ResponseWrapper<SweeperConsumableData>> {
        return RetrofitUtil.createService(Action::class.java)
                .getConsumableInfo(it.id)
    }
}
