/*
 * Wraps two OTA requests so each subscribes on the io scheduler and passes through
 * handleAnyResponse before reaching the caller.
 */
package com.netease.intelligent.kernel.util

import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.util.model.OtaInfo

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object OtaUtil {
    fun getInfo(productId: Int, version: String, type: String): Observable<OtaInfo> {
        return API.ACTION.getOtaInfo(productId, version, type).subscribeOn(Schedulers.io()).handleAnyResponse()
    }

    fun syncDevice(productId: Int, version: String, type: String, sn: String): Observable<OtaInfo> {
        // This call also sends the device serial number.
        return API.ACTION.syncDevice(productId, version, type, sn).subscribeOn(Schedulers.io()).handleAnyResponse()
    }
}
