/*
 * Maps an equipment status response to a Flowable of the serial number or to an error.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.bind.util.EquipNotOnlineExption
import com.netease.intelligent.kernel.store.equip.entity.EquipStatusEnum
import com.netease.intelligent.kernel.store.equip.entity.EquipStatusResponse

import io.reactivex.Flowable
import io.reactivex.functions.Function

import org.reactivestreams.Publisher

/**
 * 设备在线状态检查
 */
class EquipOnlineChecker(private val equipSn: String) : Function<ResponseWrapper<EquipStatusResponse>, Publisher<out String>> {

    override fun apply(it: ResponseWrapper<EquipStatusResponse>): Publisher<out String> {
        val equipStatus = it.result
        // All three must hold: the response is ok, its result is non-null, and the status equals
        // EquipStatusEnum.ON_LINE's status.
        return if (it.isOk() && equipStatus != null && equipStatus.status == EquipStatusEnum.ON_LINE.status) {
            Flowable.just(equipSn)
        } else {
            L.debug("WifiBindActivity", "设备未上线")
            // Emitting EquipNotOnlineExption instead of completing empty lets
            // EquipStatusRetryCounter treat the offline case as retryable.
            Flowable.error(EquipNotOnlineExption("设备未上线"))
        }
    }
}
