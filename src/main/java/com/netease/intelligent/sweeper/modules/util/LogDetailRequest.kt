/*
 * Mapping step that turns an Equip into a request for one cleaning log's detail. The log id is
 * fixed at construction, and the device id comes from each emitted Equip.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.Action
import com.netease.intelligent.sweeper.model.SweeperLogData

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class LogDetailRequest(private val logId: String) : Function<Equip, ObservableSource<out ResponseWrapper<SweeperLogData>>> {

    /**
     * Both ids are passed as given, and the log id is not checked for being empty.
     */
    override fun apply(it: Equip): ObservableSource<out ResponseWrapper<SweeperLogData>> {
        return RetrofitUtil.createService(Action::class.java)
                .getCleanLogDetail(it.id, logId)
    }
}
