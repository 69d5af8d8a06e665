/*
 * Declares the Retrofit endpoints the kernel calls on the app server: account and sign-in,
 * products and OTA, equipment binding, status, data and users, families, scenes, unread counts and
 * notices. Each method returns an Observable whose HTTP request runs only when it is subscribed,
 * and most answers come in a ResponseWrapper. GET calls send query parameters. Most POST calls
 * send form fields, taken either from single Field parameters or from every entry of a FieldMap.
 * The sort calls send their argument as the request body through the configured converter.
 */
package com.netease.intelligent.kernel.config

import code.solution.widget.dialog.FlyAlertItem
import com.google.gson.JsonObject
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.ad.ServerNotice
import com.netease.intelligent.kernel.auth.urs.UrsTokenResponse
import com.netease.intelligent.kernel.auth.user.UserInfo
import com.netease.intelligent.kernel.auth.weixin.WeixinTokenResponse
import com.netease.intelligent.kernel.presenter.entry.EquipStatus
import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.Family
import com.netease.intelligent.kernel.store.entry.FamilyEnv
import com.netease.intelligent.kernel.store.entry.FamilyInfo
import com.netease.intelligent.kernel.store.entry.scene.SceneHomepageRsp
import com.netease.intelligent.kernel.store.equip.entity.EquipStatusResponse
import com.netease.intelligent.kernel.store.equip.entity.EquipVerifyResponse
import com.netease.intelligent.kernel.util.model.OtaInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The kernel's calls to the app server. Every path begins with "/", so Retrofit resolves it
 * against the host root of the base URL.
 */
interface Action {

    /** type 1 asks for the account as just signed in; without it the stored one is read. */
    @GET("/ai-app/account/info")
    fun getAccountInfo(@Query("type") type: Int? = null): Observable<ResponseWrapper<UserInfo>>

    /**
     * Posts with no parameters; any returned data is read as Any.
     */
    @POST("/ai-app/user/agreement/newest/deal")
    fun dealNewestAgreement(): Observable<ResponseWrapper<Any>>

    /**
     * The code goes as a query parameter, and the answer is read as WeixinTokenResponse.
     */
    @GET("/ai-app/account/weixin/token")
    fun weixinToken(@Query("code") code: String): Observable<ResponseWrapper<WeixinTokenResponse>>

    /** Answered by the sign-in service in its own shape, not in a ResponseWrapper. */
    @FormUrlEncoded
    @POST("/ai-app/account/urs/token")
    fun ursToken(@Field("id") id: String, @Field("params") params: String): Observable<UrsTokenResponse>

    /**
     * All three values are sent as form fields; birthday is a Long.
     */
    @FormUrlEncoded
    @POST("/ai-app/account/update")
    fun updateAccountInfo(
        @Field("nickname") nickname: String,
        @Field("sex") sex: Int,
        @Field("birthday") birthday: Long
    ): Observable<ResponseWrapper<Any>>

    /**
     * Posts with no parameters.
     */
    @POST("/ai-app/account/deregister")
    fun userDeRegister(): Observable<ResponseWrapper<Any>>

    /**
     * The product list comes inside ListResponse within the wrapper.
     */
    @GET("/ai-app/product/list")
    fun productList(): Observable<ResponseWrapper<ListResponse<Product>>>

    /**
     * Every parameter is non-null, so all three queries are always sent.
     */
    @GET("/ai-app/ota/info")
    fun getOtaInfo(
        @Query("productId") productId: Int,
        @Query("version") version: String,
        @Query("type") type: String
    ): Observable<ResponseWrapper<OtaInfo>>

    /**
     * The same queries as getOtaInfo, plus the device's sn.
     */
    @GET("/ai-app/ota/sync")
    fun syncDevice(
        @Query("productId") productId: Int,
        @Query("version") version: String,
        @Query("type") type: String,
        @Query("sn") sn: String
    ): Observable<ResponseWrapper<OtaInfo>>

    /**
     * All four values go as form fields.
     */
    @FormUrlEncoded
    @POST("/ai-app/event/send")
    fun sendEvent(
        @Field("pushId") pushId: String,
        @Field("productId") productId: Int,
        @Field("eventType") eventType: Int,
        @Field("equipId") equipId: String
    ): Observable<ResponseWrapper<Any>>

    /**
     * Status of one device, found by productId and sn.
     */
    @GET("/ai-app/equip/status")
    fun equipStatus(@Query("productId") productId: Int, @Query("sn") sn: String): Observable<ResponseWrapper<EquipStatusResponse>>

    /**
     * Each entry of the map becomes one form field; the bound Equip comes back.
     */
    @FormUrlEncoded
    @POST("/ai-app/equip/bind")
    fun equipBind(@FieldMap map: Map<String, String>): Observable<ResponseWrapper<Equip>>

    @FormUrlEncoded
    @POST("/ai-app/equip/update/check")
    fun checkUpdate(@FieldMap map: Map<String, String>): Observable<ResponseWrapper<Any>>

    @FormUrlEncoded
    @POST("/ai-app/equip/update")
    fun equipUpdate(@FieldMap map: Map<String, String>): Observable<ResponseWrapper<Any>>

    /**
     * Only the equipment id is sent.
     */
    @FormUrlEncoded
    @POST("/ai-app/equip/unbind")
    fun equipUnBind(@Field("id") id: String): Observable<ResponseWrapper<Any>>

    @FormUrlEncoded
    @POST("/ai-app/equip/verify")
    fun equipVerify(@FieldMap map: Map<String, String>): Observable<ResponseWrapper<EquipVerifyResponse>>

    @GET("/ai-app/equip/list")
    fun equipList(): Observable<ResponseWrapper<ListResponse<Equip>>>

    /**
     * Like equipUnBind, only the id is sent as a form field.
     */
    @FormUrlEncoded
    @POST("/ai-app/equip/reset")
    fun equipReset(@Field("id") id: String): Observable<ResponseWrapper<Any>>

    /**
     * The ids are sent in list order as the request body.
     */
    @POST("/ai-app/equip/sort")
    fun equipSort(@Body equipIds: List<String>): Observable<ResponseWrapper<Any>>

    /**
     * The data is nullable; FragmentRoom shows a dialog only when it is a FlyAlertItem.
     */
    @GET("/ai-app/equip/unbind/alert")
    fun getUnbindAlertInfo(@Query("id") id: String): Observable<ResponseWrapper<FlyAlertItem?>>

    /** The same list as equipList, read for each equipment's online status. */
    @GET("/ai-app/equip/list")
    fun getEquipStatus(): Observable<ResponseWrapper<ListResponse<EquipStatus>>>

    /**
     * The full name picks the store's EquipStatus entity, not the presenter's EquipStatus imported
     * above.
     */
    @GET("/ai-app/equip/status/quick")
    fun getEquipQuickStatus(): Observable<ResponseWrapper<ListResponse<com.netease.intelligent.kernel.store.equip.entity.EquipStatus>>>

    /**
     * Form fields come from the map entries.
     */
    @FormUrlEncoded
    @POST("/ai-app/data/add")
    fun dataAdd(@FieldMap map: Map<String, String>): Observable<ResponseWrapper<Any>>

    /**
     * Form fields come from the map entries.
     */
    @FormUrlEncoded
    @POST("/ai-app/data/update")
    fun dataUpdate(@FieldMap map: Map<String, String>): Observable<ResponseWrapper<Any>>

    /** Deletes by one of: the data's id, an equipment user's id, a user profile's id. */
    @GET("/ai-app/data/delete")
    fun dataDel(
        @Query("id") id: String?,
        @Query("equipUserId") equipUserId: String?,
        @Query("userProfileId") userProfileId: String?
    ): Observable<ResponseWrapper<Any>>

    /** Data changed since time (ms; 0 gives all). */
    @GET("/ai-app/data/list")
    fun dataListAll(@Query("time") time: Long): Observable<ResponseWrapper<ListResponse<EquipData>>>

    /**
     * Form fields come from the map entries.
     */
    @FormUrlEncoded
    @POST("/ai-app/equip/user/add")
    fun equipUserAdd(@FieldMap map: Map<String, String>): Observable<ResponseWrapper<Any>>

    /**
     * Form fields come from the map entries.
     */
    @FormUrlEncoded
    @POST("/ai-app/equip/user/update")
    fun equipUserUpdate(@FieldMap map: Map<String, String>): Observable<ResponseWrapper<Any>>

    /** Deletes by one of: the user's id, an equipment's id, a user profile's id. */
    @GET("/ai-app/equip/user/delete")
    fun equipUserDel(
        @Query("id") id: String?,
        @Query("equipId") equipId: String?,
        @Query("userProfileId") userProfileId: String?
    ): Observable<ResponseWrapper<Any>>

    /**
     * Lists the equipment users inside ListResponse.
     */
    @GET("/ai-app/equip/user/list")
    fun equipUserList(): Observable<ResponseWrapper<ListResponse<EquipUser>>>

    /**
     * Reads one family by its Long id.
     */
    @GET("/ai-app/family/get")
    fun getFamily(@Query("id") id: Long): Observable<ResponseWrapper<Family>>

    /**
     * Takes no parameters.
     */
    @GET("/ai-app/family/info")
    fun getFamilyInfo(): Observable<ResponseWrapper<FamilyInfo>>

    /**
     * The JsonObject is sent whole as the request body.
     */
    @POST("/ai-app/family/sort")
    fun postFamilySortInfo(@Body info: JsonObject): Observable<ResponseWrapper<Any>>

    /**
     * Environment data for one family.
     */
    @GET("/ai-app/family/env")
    fun getEnvInfo(@Query("familyId") familyId: Long): Observable<ResponseWrapper<FamilyEnv>>

    /**
     * Scene home page data for one family.
     */
    @GET("/ai-app/scene/homepage")
    fun fetchSceneHomepage(@Query("familyId") familyId: Long): Observable<ResponseWrapper<SceneHomepageRsp>>

    /**
     * Both ids are sent as form fields.
     */
    @FormUrlEncoded
    @POST("/ai-app/scene/start")
    fun startScene(@Field("familyId") familyId: Long, @Field("sceneSubId") sceneSubId: Long): Observable<ResponseWrapper<Any>>

    /**
     * The unread count comes back as an Int inside the wrapper.
     */
    @GET("/ai-app/equip/share/request/unread")
    fun unreadShareCnt(): Observable<ResponseWrapper<Int>>

    /**
     * The unread count comes back as an Int inside the wrapper.
     */
    @GET("/ai-app/family/invite/unread")
    fun unreadInviteCnt(): Observable<ResponseWrapper<Int>>

    /**
     * The notice type is passed as a string query.
     */
    @GET("/ai-app/notice")
    fun getServerNotice(@Query("type") type: String): Observable<ResponseWrapper<ServerNotice>>
}
