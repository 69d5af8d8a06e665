/*
 * Looks up the stored equipment by id, then uses its product id and serial number to call the
 * firmware check endpoint, unwrapping the wrapped response with handleAnyResponse.
 */
package com.netease.intelligent.firmware.util

import com.netease.intelligent.firmware.config.Action
import com.netease.intelligent.firmware.model.CheckUpdateResponse
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.presenter.EquipPresenter
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object FirmwareUtil {

    fun checkUpdate(equipId: String, version: String, type: String): Observable<CheckUpdateResponse> {
        return EquipPresenter.getEquip(equipId)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // A null serial number is sent as an empty string, and a service instance is
                    // created for each emitted equipment.
                    RetrofitUtil.createService(Action::class.java).checkUpdate(it.productId, version, type, it.sn ?: "")
                }
                .handleAnyResponse()
    }

}
