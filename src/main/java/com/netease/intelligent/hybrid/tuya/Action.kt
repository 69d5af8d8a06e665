/*
 * Declares the Retrofit endpoints for the Tuya user account, and each returns an RxJava Observable
 * of a ResponseWrapper. One GET fetches the token and home id, and two form-encoded POSTs report
 * an error code with its message or upload the home id.
 */
package com.netease.intelligent.hybrid.tuya

import com.netease.intelligent.base.model.ResponseWrapper

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface Action {
  @GET("/ai-app/user/tuya/info")
  fun tuyaUserInfo(): Observable<ResponseWrapper<TuyaUserInfo>>

  @FormUrlEncoded
  @POST("/ai-app/user/tuya/log")
  fun tuyaUserLog(
    @Field("errorCode") errorCode: String,
    @Field("errorMsg") errorMsg: String
  ): Observable<ResponseWrapper<Any?>>

  @FormUrlEncoded
  @POST("/ai-app/user/tuya/homeId")
  fun uploadTuyaHomeId(@Field("homeId") homeId: Long): Observable<ResponseWrapper<Any?>>
}
