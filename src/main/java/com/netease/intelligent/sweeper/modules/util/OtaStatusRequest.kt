/*
 * Mapping step that turns an Equip into a Flowable of OTA status for that device, queried by the
 * sweeper product id and the device serial number.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.firmware.config.Action
import com.netease.intelligent.firmware.model.OtaResponse
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.SweeperConfig

import io.reactivex.BackpressureStrategy
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import org.reactivestreams.Publisher

/**
 * 检查OTA状态请求
 */
object OtaStatusRequest : Function<Equip, Publisher<out OtaResponse>> {

    override fun apply(it: Equip): Publisher<out OtaResponse> {
        // Runs on the io scheduler, applies handleAnyResponse with a predicate accepting every
        // ServerException, and then converts to a Flowable that buffers items until requested.
        return RetrofitUtil.createService(Action::class.java).checkOtaStatus(
                SweeperConfig.productId,
                it.sn.orEmpty()
            ).subscribeOn(Schedulers.io()).handleAnyResponse(
            AnyServerExceptionPredicate
        ).toFlowable(BackpressureStrategy.BUFFER)
    }

}
