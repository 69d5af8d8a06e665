/*
 * Retrofit service for the two firmware endpoints; both are GET requests with query-string
 * parameters, and each returns an Observable of the server's ResponseWrapper around a typed
 * payload.
 */
package com.netease.intelligent.firmware.config

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.firmware.model.CheckUpdateResponse
import com.netease.intelligent.firmware.model.OtaResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 网络请接口类，
 */
internal interface Action {

    @GET("/ai-app/ota/status")
    fun checkOtaStatus(@Query("productId") productId: Int, @Query("sn") sn: String): Observable<ResponseWrapper<OtaResponse>>

    /**
     * FirmwareUtil.checkUpdate calls this with the product id and serial number taken from the
     * stored equipment.
     */
    @GET("/ai-app/ota/check")
    fun checkUpdate(@Query("productId") productId: Int, @Query("version") version: String, @Query("type") type: String, @Query("sn") sn: String): Observable<ResponseWrapper<CheckUpdateResponse>>

}
