/*
 * Maps an Equip to a Flowable holding the sweeper data fetched for its id from the Action service
 * on the io scheduler.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.Action
import com.netease.intelligent.sweeper.model.SweeperDeviceData

import io.reactivex.BackpressureStrategy
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import org.reactivestreams.Publisher

object SweeperDataFetchFunction : Function<Equip, Publisher<out SweeperDeviceData>> {
    override fun apply(it: Equip): Publisher<out SweeperDeviceData> {
        val action = RetrofitUtil.createService(Action::class.java)
        return action.getSweeperData(it.id)
                .subscribeOn(Schedulers.io())
                .handleAnyResponse(AnyServerExceptionPredicate)
                .toFlowable(BackpressureStrategy.BUFFER)
    }
}
