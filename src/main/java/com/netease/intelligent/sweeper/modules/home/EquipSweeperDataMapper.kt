/*
 * Maps an Equip to a Flowable that fetches that device's sweeper data by its id through the
 * Retrofit Action service on the io scheduler.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.Action
import com.netease.intelligent.sweeper.model.SweeperDeviceData
import io.reactivex.BackpressureStrategy
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher

internal object EquipSweeperDataMapper : Function<Equip, Publisher<out SweeperDeviceData>> {
    override fun apply(it: Equip): Publisher<out SweeperDeviceData> {
        // createService is called on every apply; handleAnyResponse gets a lambda returning true
        // in every case, and BUFFER backpressure keeps emitted items until they are consumed.
        return RetrofitUtil.createService(Action::class.java)
            .getSweeperData(it.id)
            .subscribeOn(Schedulers.io())
            .handleAnyResponse { true }
            .toFlowable(BackpressureStrategy.BUFFER)
    }
}
