/*
 * Declares, for Retrofit, the HTTP endpoints the app calls to read a cleaning device's state,
 * settings, schedules, consumables, logs and maps, and to send it commands and map edits. Reads
 * use GET with query parameters, most writes send form-encoded fields, and two writes post a whole
 * request object as the body. Almost every call names the device by equipId, and map-related calls
 * also carry a mapId. Every method returns an RxJava Observable of ResponseWrapper, typed Any
 * where the payload is not modeled.
 */
package com.netease.intelligent.sweeper.config

import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.sweeper.model.CleanScheme
import com.netease.intelligent.sweeper.model.CleanSchemeRsp
import com.netease.intelligent.sweeper.model.DeviceCtrlInfo
import com.netease.intelligent.sweeper.model.HistoryMap
import com.netease.intelligent.sweeper.model.LoadingInfo
import com.netease.intelligent.sweeper.model.MemoryMap
import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.model.SweeperConsumableData
import com.netease.intelligent.sweeper.model.SweeperDeviceData
import com.netease.intelligent.sweeper.model.SweeperFirmwareInfo
import com.netease.intelligent.sweeper.model.SweeperLogData
import com.netease.intelligent.sweeper.model.SweeperMapEditResponse
import com.netease.intelligent.sweeper.model.SweeperPendingMap
import com.netease.intelligent.sweeper.model.SweeperScheduleData
import com.netease.intelligent.sweeper.model.SweeperSettingData
import com.netease.intelligent.sweeper.model.req.SetSchemeReq
import com.netease.intelligent.sweeper.model.rsp.TrapMapRsp

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path the base URL itself carries.
 */
interface Action {

    /**
     * Returns the device data snapshot for one device, with equipId placed in the query string.
     */
    @GET("/ai-app/sweeper/rv02/getDeviceData")
    fun getSweeperData(@Query("equipId") equipId: String): Observable<ResponseWrapper<SweeperDeviceData>>

    /**
     * All error types travel in one string field, so the caller must build that string before the
     * call.
     */
    @POST("/ai-app/sweeper/rv02/errorReport")
    @FormUrlEncoded
    fun errorReport(@Field("equipId") equipId: String, @Field("errorTypes") types: String): Observable<ResponseWrapper<Any>>

    /**
     * setWorkMode and setCleanPreference send the same ctrltype and value pair to different paths,
     * so only the path decides which setting the pair changes.
     */
    @POST("/ai-app/sweeper/rv02/setWorkMode")
    @FormUrlEncoded
    fun setWorkMode(
        @Field("equipId") equipId: String,
        @Field("ctrltype") ctrltype: Int,
        @Field("value") value: Int,
    ): Observable<ResponseWrapper<Any>>

    @POST("/ai-app/sweeper/rv02/setPreference")
    @FormUrlEncoded
    fun setCleanPreference(
        @Field("equipId") equipId: String,
        @Field("ctrltype") ctrltype: Int,
        @Field("value") value: Int,
    ): Observable<ResponseWrapper<Any>>

    /**
     * The clean-scheme path serves three verbs: GET here reads schemes for one map, DELETE removes
     * one, and POST in addCleanScheme adds one; these use the rv03 segment, unlike most calls,
     * which use rv02.
     */
    @GET("/ai-app/sweeper/rv03/clean-scheme")
    fun getCleanScheme(
        @Query("equipId") equipId: String,
        @Query("mapId") mapId: Long,
    ): Observable<ResponseWrapper<CleanSchemeRsp>>

    @DELETE("/ai-app/sweeper/rv03/clean-scheme")
    fun deleteCleanScheme(
        @Query("equipId") equipId: String,
        @Query("cleanSchemeId") schemeId: Long,
        @Query("mapId") mapId: Long,
    ): Observable<ResponseWrapper<Any>>


    /**
     * areaList is a pre-serialized string sent beside areaCount; nothing here checks that the
     * count matches the list, so the caller keeps them in step.
     */
    @POST("/ai-app/sweeper/rv02/setArea")
    @FormUrlEncoded
    fun setArea(
        @Field("equipId") equipId: String,
        @Field("areaCount") areaCount: Int,
        @Field("areaList") areaList: String,
        @Field("mapId") mapId: Long
    ): Observable<ResponseWrapper<Any>>

    /**
     * Uses the same count-plus-serialized-list shape as setArea, applied to virtual walls on the
     * given map.
     */
    @POST("/ai-app/sweeper/rv02/setVirtualWall")
    @FormUrlEncoded
    fun setVirtualWall(
        @Field("equipId") equipId: String,
        @Field("virwallCount") virwallCount: Int,
        @Field("virwallList") virwallList: String,
        @Field("mapId") mapId: Long
    ): Observable<ResponseWrapper<Any>>

    @POST("/ai-app/sweeper/rv02/deleteOrder")
    @FormUrlEncoded
    fun deleteOrder(@Field("equipId") equipId: String, @Field("orderId") orderId: Int): Observable<ResponseWrapper<Any>>

    /**
     * Sends a whole schedule entry in one form post; every field is non-null, so changing one
     * value still needs the rest of the entry, and cleanSchemeId ties the entry to a stored
     * scheme.
     */
    @POST("/ai-app/sweeper/rv02/setOrder")
    @FormUrlEncoded
    fun setOrder(
        @Field("equipId") equipId: String,
        @Field("enable") enable: Int,
        @Field("repeat") repeat: Int,
        @Field("orderId") orderId: Int,
        @Field("weekday") weekday: Int,
        @Field("daytime") daytime: Int,
        @Field("cleanMode") cleanMode: Int,
        @Field("windPower") windPower: Int,
        @Field("waterControl") waterControl: Int,
        @Field("repeatClean") repeatClean: Int,
        @Field("mapId") mapId: Long,
        @Field("rooms") rooms: String,
        @Field("roomsName") roomsName: String,
        @Field("cleanSchemeId") cleanScheme: Long,
    ): Observable<ResponseWrapper<Any>>

    @POST("/ai-app/sweeper/rv03/set-clean-scheme")
    fun setCleanScheme(
        @Body setSchemeReq: SetSchemeReq,
    ): Observable<ResponseWrapper<Any>>


    /**
     * Posts its body the same way as setCleanScheme, sent to the clean-scheme path that
     * getCleanScheme and deleteCleanScheme also use.
     */
    @POST("/ai-app/sweeper/rv03/clean-scheme")
    fun addCleanScheme(
        @Body cleanScheme: CleanScheme,
    ): Observable<ResponseWrapper<Any>>

    /**
     * isOpen is an Int flag rather than a Boolean, and beginTime and endTime are plain Ints whose
     * units this interface does not fix.
     */
    @POST("/ai-app/sweeper/rv02/setQuietTime")
    @FormUrlEncoded
    fun setQuietTime(
        @Field("equipId") equipId: String,
        @Field("isOpen") isOpen: Int,
        @Field("beginTime") beginTime: Int,
        @Field("endTime") endTime: Int
    ): Observable<ResponseWrapper<Any>>

    @POST("/ai-app/sweeper/rv02/setVoice")
    @FormUrlEncoded
    fun setVoice(
        @Field("equipId") equipId: String,
        @Field("voiceEnable") voiceEnable: Int,
        @Field("volume") volume: Int
    ): Observable<ResponseWrapper<Any>>

    /**
     * Callers that omit value send 1, because Kotlin fills in the default before the Retrofit
     * proxy sees the call. Unlike most commands here, this one returns a typed DeviceCtrlInfo
     * payload.
     */
    @POST("/ai-app/sweeper/rv02/deviceCtrl")
    @FormUrlEncoded
    fun deviceCtrl(
        @Field("equipId") equipId: String,
        @Field("ctrltype") ctrltype: Int,
        @Field("value") value: Int = 1
    ): Observable<ResponseWrapper<DeviceCtrlInfo>>

    /**
     * roomsNum is sent separately from the rooms string, so the count is not derived from that
     * string.
     */
    @POST("/ai-app/sweeper/rv02/setRoomsClean")
    @FormUrlEncoded
    fun setRoomsClean(
        @Field("equipId") equipId: String,
        @Field("mapId") mapId: Long,
        @Field("cleanType") cleanType: Int,
        @Field("ctrlValue") ctrlValue: Int,
        @Field("roomsNum") roomsNum: Int,
        @Field("rooms") rooms: String
    ): Observable<ResponseWrapper<Any>>

    @GET("/ai-app/sweeper/rv02/getItemsInfo")
    fun getConsumableInfo(@Query("equipId") equipId: String): Observable<ResponseWrapper<SweeperConsumableData>>

    @GET("/ai-app/sweeper/rv02/getOrderSettings")
    fun getOrderSetting(@Query("equipId") equipId: String): Observable<ResponseWrapper<SweeperScheduleData>>

    @GET("/ai-app/sweeper/rv02/getSettings")
    fun getSweeperSetting(@Query("equipId") equipId: String): Observable<ResponseWrapper<SweeperSettingData>>

    @GET("/ai-app/sweeper/rv02/getFirmwareInfo")
    fun getFirmwareInfo(@Query("equipId") equipId: String): Observable<ResponseWrapper<SweeperFirmwareInfo>>

    /**
     * logId is a String here and in deleteCleanLog, unlike the numeric ids used for maps and
     * orders.
     */
    @GET("/ai-app/sweeper/rv02/getCleanLogDetail")
    fun getCleanLogDetail(
        @Query("equipId") equipId: String,
        @Query("logId") logId: String
    ): Observable<ResponseWrapper<SweeperLogData>>

    @POST("/ai-app/sweeper/rv02/deleteCleanLog")
    @FormUrlEncoded
    fun deleteCleanLog(
        @Field("equipId") equipId: String,
        @Field("logId") logId: String
    ): Observable<ResponseWrapper<Any>>

    @POST("/ai-app/sweeper/rv02/setTimeZone")
    @FormUrlEncoded
    fun setTimeZone(@Field("equipId") equipId: String, @Field("timeZone") timeZone: Int): Observable<ResponseWrapper<Any>>

    @POST("/ai-app/sweeper/rv02/setCurrentMap")
    @FormUrlEncoded
    fun setCurrentMap(
        @Field("equipId") equipId: String,
        @Field("mapId") mapId: Long,
    ): Observable<ResponseWrapper<Any>>

    @GET("/ai-app/sweeper/rv02/getHistoryMaps")
    fun getHistoryMaps(@Query("equipId") equipId: String): Observable<ResponseWrapper<ListResponse<HistoryMap>>>

    @GET("/ai-app/sweeper/rv02/getMemoryMaps")
    fun getMemoryMaps(@Query("equipId") equipId: String): Observable<ResponseWrapper<MemoryMaps>>

    @GET("/ai-app/sweeper/rv02/getMemoryMap")
    fun getMemoryMap(@Query("equipId") equipId: String,
                     @Query("mapId") mapId: Long): Observable<ResponseWrapper<MemoryMap>>

    @POST("/ai-app/sweeper/rv02/addMemoryMap")
    @FormUrlEncoded
    fun addMemoryMap(
        @Field("equipId") equipId: String,
        @Field("historyMapId") historyMapId: Long,
        @Field("memoryMapId") memoryMapId: Long,
    ): Observable<ResponseWrapper<Any>>

    @DELETE("/ai-app/sweeper/rv02/deleteMemoryMap")
    fun deleteMemoryMap(@Query("equipId") equipId: String, @Query("mapId") mapId: Long): Observable<ResponseWrapper<Any>>

    /**
     * The payload is typed Any, so the caller has to interpret the map data itself; mask is passed
     * through unchanged.
     */
    @GET("/ai-app/sweeper/rv02/getMap")
    fun getMap(
        @Query("equipId") equipId: String,
        @Query("mask") mask: Int,
        @Query("mapId") mapId: Long,
    ): Observable<ResponseWrapper<Any>>

    @GET("/ai-app/sweeper/rv02/getPendingMap")
    fun getPendingMap(@Query("equipId") equipId: String): Observable<ResponseWrapper<SweeperPendingMap>>

    /**
     * This is the only method with no parameters, so the request is not tied to any device.
     */
    @GET("/ai-app/sweeper/rv02/getLoadingTips")
    fun getLoadingTips(): Observable<ResponseWrapper<LoadingInfo>>

    @POST("/ai-app/sweeper/rv02/confirmMapMsgBox")
    @FormUrlEncoded
    fun confirmMapMsgBox(
        @Field("equipId") equipId: String,
        @Field("mapId") mapId: Long,
        @Field("mapType") mapType: Int,
    ): Observable<ResponseWrapper<Any>>

    @POST("/ai-app/sweeper/rv02/setMapInfo")
    @FormUrlEncoded
    fun setMapInfo(
        @Field("equipId") equipId: String,
        @Field("mapId") mapId: Long,
        @Field("mapName") mapName: String,
        @Field("roomInfo") roomInfo: String
    ): Observable<ResponseWrapper<Any>>

    /**
     * The Kotlin parameter roomId is sent under the form name rooms, so renaming the parameter
     * does not change the request.
     */
    @POST("/ai-app/sweeper/rv02/mergeMap")
    @FormUrlEncoded
    fun mergeRoom(
        @Field("equipId") equipId: String,
        @Field("mapId") mapId: Long,
        @Field("rooms") roomId: String,
    ): Observable<ResponseWrapper<SweeperMapEditResponse>>

    /**
     * Here roomId is an Int under its own field name, and pointList is a string of points that the
     * caller builds.
     */
    @POST("/ai-app/sweeper/rv02/splitMap")
    @FormUrlEncoded
    fun splitRoom(
        @Field("equipId") equipId: String,
        @Field("mapId") mapId: Long,
        @Field("roomId") roomId: Int,
        @Field("pointList") pointList: String,
    ): Observable<ResponseWrapper<SweeperMapEditResponse>>

    @GET("/ai-app/sweeper/rv03/trap-map")
    fun getTrapMap(@Query("equipId") equipId: String): Observable<ResponseWrapper<TrapMapRsp>>

    /**
     * pointX and pointY are Floats that Retrofit writes into the form as strings, together with
     * the target mapId.
     */
    @POST("/ai-app/sweeper/rv02/setNavigation")
    @FormUrlEncoded
    fun setNavigation(
        @Field("equipId") equipId: String,
        @Field("ctrlValue") ctrlValue: Int,
        @Field("pointX") pointX: Float,
        @Field("pointY") pointY: Float,
        @Field("mapId") mapId: Long,
    ): Observable<ResponseWrapper<Any>>
}
