/*
 * Declares the app's HTTP endpoints as a Retrofit service interface, from which Retrofit builds
 * the implementation at runtime using the annotations. Each method maps to one path and returns an
 * RxJava Observable, so the request runs only when something subscribes. Every reply is parsed
 * into a ResponseWrapper around the payload type, and list endpoints nest a ListResponse inside
 * it. Form-encoded POSTs send their arguments in the request body, while GETs send theirs as query
 * parameters.
 */
package com.netease.intelligent.host.config

import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.host.modules.shareequip.home.models.ShareEquipRequestModel
import com.netease.intelligent.host.modules.shareequip.home.models.ShareEquipRequestResponse
import com.netease.intelligent.host.modules.shareequip.home.models.ShareEquipResponse
import com.netease.intelligent.host.modules.shareequip.home.models.UserAccount
import com.netease.intelligent.host.modules.shareequip.sharemanager.models.SharedUserAccountModel
import com.netease.intelligent.host.modules.update.UpdateCheckResponse
import com.netease.intelligent.host.modules.user.UserGlobalInfo
import com.netease.intelligent.kernel.presenter.entry.EquipStatus
import com.netease.intelligent.kernel.presenter.entry.ProductDetail
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface Action {

    /**
     * The cid argument is appended as the query parameter "cid". The path sits outside the /ai-app
     * prefix that most endpoints here share.
     */
    @GET("/channel/app/addLoginInfo.do")
    fun sendStatic(@Query("cid") cid: String): Observable<ResponseWrapper<Any>>

    /**
     * 设备列表
     */
    @GET("/ai-app/equip/list")
    fun getEquipStatus(): Observable<ResponseWrapper<ListResponse<EquipStatus>>>

    /**
     * 获取用户的基础信息
     */
    @GET("/ai-app/user/global")
    fun getUserGlobal(): Observable<ResponseWrapper<UserGlobalInfo>>

    /**
     * FormUrlEncoded is required for the Field parameters. Both ids go in the POST body as decimal
     * text.
     */
    @FormUrlEncoded
    @POST("/ai-app/user/agreement/deal")
    fun dealAgreement(
        @Field("agreementId") agreementId: Int,
        @Field("privatePolicyId") privatePolicyId: Int
    ): Observable<ResponseWrapper<Any>>

    /**
     * The Int id is sent as the query parameter "id".
     */
    @GET("/ai-app/product/setupInfo/get")
    fun getProductDetail(@Query("id") id: Int): Observable<ResponseWrapper<ProductDetail>>

    /**
     * Each map entry becomes one query parameter, so the caller decides which keys are sent.
     */
    @GET("/down/appver.do")
    fun appver(@QueryMap map: Map<String, String>): Observable<ResponseWrapper<UpdateCheckResponse>>

    @GET("/ai-app/equip/share/list")
    fun shareEquipList(): Observable<ResponseWrapper<ShareEquipResponse>>

    @GET("/ai-app/equip/share/request")
    fun shareEquipRequest(): Observable<ResponseWrapper<ShareEquipRequestResponse>>

    /**
     * The payload is a bare Int rather than a model object.
     */
    @GET("/ai-app/equip/share/request/unread")
    fun unReadMsgNum(): Observable<ResponseWrapper<Int>>
    
    /**
     * Here the id is a String, unlike the Int id used by getProductDetail.
     */
    @GET("/ai-app/equip/share/account")
    fun equipAcceptedUserList(@Query("id") id: String): Observable<ResponseWrapper<ListResponse<SharedUserAccountModel>>>

    @GET("/ai-app/equip/share/account/recent")
    fun recentAddUserList(): Observable<ResponseWrapper<ListResponse<UserAccount>>>

    @GET("/ai-app/user/account/search")
    fun queryUserAccount(@Query("username") username: String): Observable<ResponseWrapper<UserAccount>>

    /**
     * Each map entry becomes one form field in the body. Retrofit rejects a null key or a null
     * value in a FieldMap.
     */
    @FormUrlEncoded
    @POST("/ai-app/equip/share/request/accept")
    fun acceptRequest(@FieldMap param: Map<String, String>): Observable<ResponseWrapper<ShareEquipRequestModel>>

    @FormUrlEncoded
    @POST("/ai-app/equip/share/request/cancel")
    fun cancelShareEquip(@FieldMap param: Map<String, String>): Observable<ResponseWrapper<Any>>

    @FormUrlEncoded
    @POST("/ai-app/equip/share/request/add")
    fun addShareAccount(@FieldMap param: Map<String, String>): Observable<ResponseWrapper<Any>>


    /**
     * JvmSuppressWildcards stops Kotlin from emitting Map<String, ? extends Object> for this
     * parameter, because Retrofit rejects wildcard parameter types. Each value is sent as its
     * toString() text unless a string converter is registered.
     */
    @FormUrlEncoded
    @POST("/ai-app/equip/quick/sendCommand")
    fun quickSendCommand(@FieldMap param: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseWrapper<Any>>

    /**
     * This is the owner-side counterpart of cancelShareEquip and takes the same kind of form map.
     */
    @FormUrlEncoded
    @POST("/ai-app/equip/share/owner/cancel")
    fun ownerCancelShareEquip(@FieldMap param: Map<String, String>): Observable<ResponseWrapper<Any>>
    
}
