/*
 * Keeps one app-wide manager that tracks a single focused sweeper device and sends every device
 * request, push subscription and polling timer through it. Most request methods read the focused
 * Equip and return an empty stream when nothing is focused, so callers get completion with no
 * items rather than an error. Shared state includes the latest full device data, work mode, fault
 * code and cached memory maps. Changes are announced as type-only Events on a serialized processor
 * exposed by flow(). The expected order is to focus a device first, then start the flow push and
 * timers; onDestroy tears all of it down.
 */
package com.netease.intelligent.sweeper.modules.util

import com.google.gson.Gson
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.model.ServerException
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.firmware.model.OtaResponse
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.api.handleAnyResponseWithoutMap
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.presenter.EquipFocus
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.push.ProductStatusChangeMessage
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.Action
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.AreaFrame
import com.netease.intelligent.sweeper.model.AreaPoint
import com.netease.intelligent.sweeper.model.CleanScheme
import com.netease.intelligent.sweeper.model.CleanSchemeRsp
import com.netease.intelligent.sweeper.model.DeviceControlTypeEnum
import com.netease.intelligent.sweeper.model.DeviceCtrlInfo
import com.netease.intelligent.sweeper.model.ErrorTypeEnum
import com.netease.intelligent.sweeper.model.HistoryMap
import com.netease.intelligent.sweeper.model.MapMask
import com.netease.intelligent.sweeper.model.MemoryMap
import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.model.ModeControlTypeEnum
import com.netease.intelligent.sweeper.model.ModeControlValueEnum
import com.netease.intelligent.sweeper.model.PreferenceTypeEnum
import com.netease.intelligent.sweeper.model.PreferenceValueEnum
import com.netease.intelligent.sweeper.model.RoomInfo
import com.netease.intelligent.sweeper.model.SweeperConsumableData
import com.netease.intelligent.sweeper.model.SweeperDeviceData
import com.netease.intelligent.sweeper.model.SweeperFirmwareInfo
import com.netease.intelligent.sweeper.model.SweeperLogData
import com.netease.intelligent.sweeper.model.SweeperMapEditResponse
import com.netease.intelligent.sweeper.model.SweeperPendingMap
import com.netease.intelligent.sweeper.model.SweeperProductConfig
import com.netease.intelligent.sweeper.model.SweeperPushHistory
import com.netease.intelligent.sweeper.model.SweeperPushMap
import com.netease.intelligent.sweeper.model.SweeperScheduleData
import com.netease.intelligent.sweeper.model.SweeperSettingData
import com.netease.intelligent.sweeper.model.VirtualWallFrame
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.model.req.SetSchemeReq
import com.netease.intelligent.sweeper.model.rsp.TrapMapRsp
import com.netease.intelligent.sweeper.modules.map.model.FORBIDDEN_ROOM
import com.netease.intelligent.sweeper.modules.map.model.MapArea
import com.netease.intelligent.sweeper.modules.map.model.MapPoint
import com.netease.intelligent.sweeper.modules.map.model.MapSpot
import com.netease.intelligent.sweeper.modules.map.model.RECTANGLE
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * The constructor is private, so the only way to obtain a manager is the companion's get().
 */
class SweeperManager private constructor() {

    companion object {

        const val MSG_TYPE_FULL_INFO = -10000

        /**
         * errorReport stops the push-error timer once this many reports have been acknowledged
         * within one timer session, so at most five acknowledged reports are sent before
         * checkPushErrorByTimer is called again.
         */
        const val ERROR_REPORT_MAX_COUNT = 5

        /**
         * The field is nullable so that onDestroy can drop the manager; the next get() then builds
         * a fresh one.
         */
        private var instance: SweeperManager? = null

        private fun getInstance(): SweeperManager? {

            if (instance == null) {

                instance = SweeperManager()
            }
            return instance
        }

        @Synchronized
        fun get(): SweeperManager {
            return getInstance()!!
        }
    }


    /**
     * This is a lazy local Gson used only by setMapInfo and splitRoom; the area and wall requests
     * use GsonUtil.gson instead.
     */
    private val gson: Gson by lazy {
        Gson()
    }

    /**
     * This holds the currently focused equipment, and almost every request reads it to get the
     * device id.
     */
    private val mEquipFollower = EquipFocus()

    /**
     * toSerialized lets onNext be called from different threads (the io-thread equipment lookup
     * and the main-thread flow push) without breaking the stream contract. Because it is a publish
     * processor, subscribers only see events sent after they subscribe.
     */
    private val mProcessor: FlowableProcessor<Event> = PublishProcessor.create<Event>().toSerialized()

    /**
     * This is non-null while a flow push subscription exists, and startFlowPush uses that to skip
     * a second start.
     */
    private var mFlowPushDisposable: Disposable? = null

    private var mCheckPushErrorDisposable: Disposable? = null

    /**
     * This counts acknowledged error reports. It is reset by checkPushErrorByTimer and by
     * onDestroy.
     */
    var mErrorReportCount: Int = 0

    /**
     * The field is internal, so code elsewhere in the module can dispose the OTA polling;
     * checkOtaStatusByTimer replaces it on each call.
     */
    internal var mOTAUpdatingDisposable: Disposable? = null

    /**
     * True means no device push has been seen in the current 15 s window. Each flow push item sets
     * it to false, and the timer tick sets it back to true after checking it.
     */
    var mDevicePushError = true

    /**
     * This works the same way as mDevicePushError but for the track push. The timer reports it
     * only while it is true and re-arms it to true on each tick where it was false.
     */
    var mTrackPushError = true

    /**
     * This is the latest device data from the flow push. It is cleared to null when focusEquip
     * switches to different equipment.
     */
    var mFullInfo: SweeperDeviceData? = null

    var mWorkMode: WorkModeEnum = WorkModeEnum.Loading

    var mFaultCode: Int = 0

    var mMemoryMaps: MemoryMaps? = null

    /**
     * Events carry only a type, so subscribers read the manager's fields after receiving one.
     * share() keeps a single upstream subscription for all callers.
     */
    fun flow(): Flowable<Event> {
        return mProcessor.share()
    }

    /**
     * The getter runs each time the property is read. It captures the equipment focused at that
     * moment, so a chain built on it stays bound to that device even if focus changes before
     * subscription. When nothing is focused it is empty, so any flatMap after it never runs.
     */
    val focusEquip: Flowable<Equip>
        get() = if (mEquipFollower.isInFocus()) {
            Flowable.just(mEquipFollower.focusEquip)
        } else {
            Flowable.empty()
        }

    /**
     * TYPE_FOLLOW_EQUIP is sent on a focus change, and TYPE_UPDATE_FULL_INFO each time mFullInfo
     * is replaced by a push.
     */
    class Event(val type: Int) {

        companion object {

            const val TYPE_FOLLOW_EQUIP = 0
            const val TYPE_UPDATE_FULL_INFO = 1
        }
    }


    /**
     * This does nothing when the id equals the current focus id, which includes both being null.
     * Otherwise the equipment is loaded asynchronously on io, so focus changes only later, and a
     * failed lookup leaves focus unchanged. The subscription is not kept, so the lookup cannot be
     * cancelled.
     */
    fun focusEquipById(equipId: String?) {
        val focus = mEquipFollower.focusEquip
        if (equipId != focus?.id) {
            if (equipId != null) {
                EquipPresenter.get(SweeperConfig.productId).getEquip(equipId)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        { focusEquip(it) },
                        L::e
                    )
            } else {
                focusEquip(null)
            }
        }
    }

    /**
     * The comparison uses equals, so passing equal equipment neither notifies nor clears
     * mFullInfo. A real change refocuses, emits TYPE_FOLLOW_EQUIP and drops the old device's full
     * info.
     */
    fun focusEquip(equip: Equip?) {
        if (equip != mEquipFollower.focusEquip) {
            mEquipFollower.focus(equip)
            mProcessor.onNext(Event(Event.TYPE_FOLLOW_EQUIP))
            mFullInfo = null
        }
    }

    fun getProductConfig(): Observable<SweeperProductConfig> {
        return ProductPresenter.getProductConfigById(SweeperConfig.productId)
            .map(ProductConfigMapper)
    }

    /**
     * This fetches full device data for the focused equipment through SweeperDataFetchFunction and
     * completes empty when nothing is focused.
     */
    fun updateFullInfo(): Flowable<SweeperDeviceData> {
        return focusEquip
            .flatMap(SweeperDataFetchFunction)
            .doOnError {

            }
    }

    /**
     * This restarts the watchdog: the report count is zeroed and any previous timer is disposed,
     * so repeated calls never stack timers. The first tick comes 15 s after the call, and
     * observeOn delivers each tick on the main thread.
     */
    private fun checkPushErrorByTimer() {
        mErrorReportCount = 0
        mCheckPushErrorDisposable?.dispose()
        mCheckPushErrorDisposable = null

        mCheckPushErrorDisposable = Observable.interval(15000, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // When both pushes are missing, one combined report is sent with the two error
                    // values joined by a comma instead of two separate reports.
                    if (mDevicePushError && mTrackPushError) {
                        errorReport(ErrorTypeEnum.Device_Push_Error.value.toString() + ","
                                + ErrorTypeEnum.Track_Push_Error.value.toString())
                    } else {
                        // Each flag is handled independently. For example, if the device push
                        // arrived (false) and the track push did not (true), the tick re-arms the
                        // device flag to true and reports only the track error.
                        if (mDevicePushError) {
                            errorReport(ErrorTypeEnum.Device_Push_Error.value.toString())
                        } else {
                            mDevicePushError = true
                        }
                        if (mTrackPushError) {
                            errorReport(ErrorTypeEnum.Track_Push_Error.value.toString())
                        } else {
                            mTrackPushError = true
                        }
                    }
                },
                L::e
            )
    }

    /**
     * Only the timer is stopped; the report count keeps its value until the next
     * checkPushErrorByTimer.
     */
    private fun stopCheckPushErrorByTimer() {
        mCheckPushErrorDisposable?.dispose()
        mCheckPushErrorDisposable = null
    }

    /**
     * 检查是否有推送错误。
     *
     * <p>处于清扫、回充或断点续扫等工作模式时开启定时检测，收不到推送则上报错误；
     * 若故障码是 2101 或 2103，或处于其他工作模式，则停止定时检测。
     */
    fun doCheckPushError(workModeEnum: WorkModeEnum?, faultCode: Int) {

        if (workModeEnum != null) {
            when (workModeEnum) {

                WorkModeEnum.Auto_Cleaning, WorkModeEnum.Side_Cleaning, WorkModeEnum.Mop_Cleaning, WorkModeEnum.Spot_Cleaning, WorkModeEnum.Zone_Cleaning, WorkModeEnum.Recharge, WorkModeEnum.Auto_Complete_Recharge, WorkModeEnum.Auto_Breakpoint, WorkModeEnum.Side_Complete_Recharge, WorkModeEnum.Side_BreakPoint, WorkModeEnum.Mop_Complete_Recharge, WorkModeEnum.Mop_Breakpoint, WorkModeEnum.Spot_Complete_Recharge, WorkModeEnum.Zone_Complete_Recharge, WorkModeEnum.Zone_Breakpoint -> {
                    if (faultCode == 2101 || faultCode == 2103) {
                        stopCheckPushErrorByTimer()
                    } else {
                        // Each call in a cleaning or recharge mode restarts the 15 s window and
                        // zeroes the report count, because checkPushErrorByTimer always disposes
                        // and recreates the timer.
                        checkPushErrorByTimer()
                    }
                }
                else -> {
                    stopCheckPushErrorByTimer()
                }
            }
        } else {
            stopCheckPushErrorByTimer()
        }
    }

    /**
     * The report goes out for the focused equipment and does nothing when none is focused. Only
     * responses where isOk() is true increment the count; failed reports go to ErrorReportLogger
     * and do not count toward the limit.
     */
    private fun errorReport(errorType: String) {
        focusEquip
            .subscribeOn(Schedulers.io())
            .flatMap(ErrorReportMapper(errorType))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (it.isOk()) {
                        mErrorReportCount++
                        if (mErrorReportCount >= ERROR_REPORT_MAX_COUNT) {
                            stopCheckPushErrorByTimer()
                        }
                    }
                },
                ErrorReportLogger
            )
    }

    /**
     * This resolves the OTA status for the focused equipment through OtaStatusRequest and is empty
     * when nothing is focused.
     */
    fun getOtaStatus(): Flowable<OtaResponse> {
        return focusEquip
            .flatMap(OtaStatusRequest)
    }

    /**
     * This polls every 10 s with OtaStatusTimerConsumer, which receives this manager. An earlier
     * poll is disposed first, so only one OTA timer runs at a time.
     */
    fun checkOtaStatusByTimer() {
        mOTAUpdatingDisposable?.dispose()
        mOTAUpdatingDisposable = null

        mOTAUpdatingDisposable = Observable.interval(10000, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                OtaStatusTimerConsumer(this),
                OtaStatusExceptionHandler(L)
            )
    }

    /**
     * This is a no-op while a subscription is held. The chain binds to the equipment focused at
     * call time, so after a focus change callers must stopFlowPush and then start again. If
     * nothing is focused, the stored disposable belongs to an already completed stream, and a new
     * start still needs stopFlowPush first.
     */
    fun startFlowPush() {
        if (mFlowPushDisposable == null) {
            mFlowPushDisposable = focusEquip
                .flatMap(StartFlowPushFunction(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Each item marks the device push as seen for the watchdog, stores the
                        // data, and only then emits the event, so listeners read the new
                        // mFullInfo.
                        mDevicePushError = false
                        mFullInfo = it
                        mProcessor.onNext(Event(Event.TYPE_UPDATE_FULL_INFO))
                    },
                    FlowPushErrorHandler(L)
                )
        }
    }

    /**
     * Clearing the field is what allows startFlowPush to subscribe again.
     */
    fun stopFlowPush() {
        mFlowPushDisposable?.dispose()
        mFlowPushDisposable = null
    }

    fun flowOnlineStatusPush(): Flowable<ProductStatusChangeMessage> {
        return focusEquip
            .flatMap(OnlineStatusPushSource)
    }

    fun flowMapPush(): Flowable<SweeperPushMap> {
        return focusEquip
            .flatMap(MapPushSource)
    }

    /**
     * This waits for the first map push that passes MemoryMapPredicate, racing it against a timer
     * of timeout seconds on a new thread. ambWith keeps whichever source signals first, so with
     * the default of 10, a matching push arriving after 10 s is ignored and the result comes from
     * TimeoutMapSourceFunction. isCheckMapId is forwarded so the predicate can skip the id check.
     */
    fun waitMemoryMapPush(
        mapId: Long,
        mapMask: MapMask,
        timeout: Long = 10,
        isCheckMapId: Boolean = true
    ): Observable<SweeperPushMap> {
        return flowMapPush()
            .filter(MemoryMapPredicate(isCheckMapId,mapId,mapMask))
            .take(1)
            .toObservable()
            .ambWith(
                Observable.timer(timeout, TimeUnit.SECONDS, Schedulers.newThread())
                    .flatMap(TimeoutMapSourceFunction)
            )
    }

    fun flowHistoryPush(): Flowable<SweeperPushHistory> {
        return focusEquip
            .flatMap(HistoryPushSource)
    }

    fun flowPendingMap(): Flowable<SweeperPendingMap> {
        return focusEquip
            .flatMap(PendingMapPushSource)
    }

    /**
     * This starts navigation to the chosen spot using its pose and map head id widened to Long,
     * showing the loading mask on the activity. It is converted with a BUFFER strategy so callers
     * get a Flowable, and it is empty when nothing is focused.
     */
    fun doSetSpot(activity: BaseActivity, mapSpot: MapSpot): Flowable<Any> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .setNavigation(
                    focusEquip.id, ModeControlValueEnum.Start.value,
                    mapSpot.poseX, mapSpot.poseY, mapSpot.mapHeadId.toLong()
                )
                .subscribeOn(Schedulers.io())
                .showLoadingMask(activity)
                .handleAnyResponse()
                .toFlowable(BackpressureStrategy.BUFFER)
        } else {
            Flowable.empty()
        }
    }

    /**
     * This only asks the device to send the map and keeps the ResponseWrapper result. The map
     * itself arrives by push, which is why getMemoryMapBlock chains waitMemoryMapPush after it.
     */
    fun getMap(mask: MapMask, mapId: Long): Observable<ResponseWrapper<Any>> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .getMap(focusEquip.id, mask.value, mapId)
                .subscribeOn(Schedulers.io())
                .handleAnyResponseWithoutMap()
        } else {
            Observable.empty()
        }
    }

    /**
     * Each area item becomes an AreaFrame whose coordinates are sent as strings, and the list is
     * sent as JSON. The loop takes exactly count points, so pointList must hold at least count
     * entries, each a MapPoint, or the index or cast throws. The count sent is mapArea.areaCount,
     * not the list size.
     */
    fun doAddZone(activity: BaseActivity, mapArea: MapArea): Flowable<Any> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            val areaFrameList = ArrayList<AreaFrame>()
            for (mapAreaItem in mapArea.areaItemList) {
                val areaFrame = AreaFrame().apply {
                    id = mapAreaItem.id
                    type = mapAreaItem.type

                    this.pointList = ArrayList<AreaPoint>(mapAreaItem.count).apply {
                        for (i in 0 until (mapAreaItem.count)) {
                            add(AreaPoint().apply {
                                pointX = (mapAreaItem.pointList[i] as MapPoint).x.toString()
                                pointY = (mapAreaItem.pointList[i] as MapPoint).y.toString()
                            })
                        }
                    }
                }
                areaFrameList.add(areaFrame)
            }
            RetrofitUtil.createService(Action::class.java)
                .setArea(
                    focusEquip.id, mapArea.areaCount,
                    GsonUtil.gson.toJson(areaFrameList), mapArea.mapHeadId.toLong()
                )
                .subscribeOn(Schedulers.io())
                .showLoadingMask(activity)
                .handleAnyResponse()
                .toFlowable(BackpressureStrategy.BUFFER)
        } else {
            Flowable.empty()
        }
    }

    /**
     * Here the sent count is the actual list size, and points are bounded by min(count,
     * pointList.size). For example, count 4 with only 3 stored points yields 3 AreaPoints instead
     * of an index error.
     */
    fun doAddForbidden(activity: BaseActivity, mapArea: MapArea): Flowable<Any> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            val vitualFrameList = ArrayList<VirtualWallFrame>()
            for (mapAreaItem in mapArea.areaItemList) {
                val wallFrame = VirtualWallFrame()
                // A forbidden room is sent as FORBIDDEN_ROOM with no points. Any other item is a
                // wall of type RECTANGLE with its points.
                if (mapAreaItem.isForbiddenRoom) {
                    wallFrame.id = mapAreaItem.id
                    wallFrame.type = FORBIDDEN_ROOM
                } else {
                    wallFrame.id = mapAreaItem.id
                    wallFrame.type = RECTANGLE
                    wallFrame.pointList = ArrayList<AreaPoint>(mapAreaItem.count).apply {
                        for (i in 0 until min(mapAreaItem.count, mapAreaItem.pointList.size)) {
                            add(AreaPoint().apply {
                                pointX = (mapAreaItem.pointList[i] as MapPoint).x.toString()
                                pointY = (mapAreaItem.pointList[i] as MapPoint).y.toString()
                            })
                        }
                    }
                }
                vitualFrameList.add(wallFrame)
            }
            RetrofitUtil.createService(Action::class.java)
                .setVirtualWall(
                    focusEquip.id, vitualFrameList.size,
                    GsonUtil.gson.toJson(vitualFrameList), mapArea.mapHeadId.toLong()
                )
                .subscribeOn(Schedulers.io())
                .showLoadingMask(activity)
                .handleAnyResponse()
                .toFlowable(BackpressureStrategy.BUFFER)
        } else {
            Flowable.empty()
        }
    }

    /**
     * This returns the raw wrapper without handleAnyResponse, so callers must inspect the server
     * result themselves.
     */
    fun getSweeperSetting(): Observable<ResponseWrapper<SweeperSettingData>> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .getSweeperSetting(focusEquip.id)
                .subscribeOn(Schedulers.io())
        } else {
            Observable.empty()
        }
    }

    /**
     * This sends the mode type and value codes for the focused device and unwraps the response
     * with handleAnyResponse.
     */
    fun setWorkMode(type: ModeControlTypeEnum, value: ModeControlValueEnum): Observable<Any> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .setWorkMode(focusEquip.id, type.value, value.value)
                .subscribeOn(Schedulers.io())
                .handleAnyResponse()
        } else {
            Observable.empty()
        }
    }

    /**
     * The request is fire-and-forget: the subscription is not kept, and outcomes go only to
     * SetWorkModeSuccessConsumer and SetWorkModeErrorConsumer.
     */
    fun setWorkModeWithoutCallback(
        activity: BaseActivity,
        type: ModeControlTypeEnum,
        value: ModeControlValueEnum
    ) {
        setWorkMode(type, value)
            .showLoadingMask(activity)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SetWorkModeSuccessConsumer, SetWorkModeErrorConsumer)
    }

    /**
     * This and the following request methods start from the focusEquip property, so they complete
     * empty with no focus, and subscribeOn moves the work to io.
     */
    fun setDeviceControl(type: DeviceControlTypeEnum): Observable<ResponseWrapper<DeviceCtrlInfo>> {
        return focusEquip
            .subscribeOn(Schedulers.io())
            .toObservable()
            .flatMap(DeviceControlRequest(type))
    }

    fun setPreference(
        type: PreferenceTypeEnum,
        value: PreferenceValueEnum
    ): Observable<ResponseWrapper<Any>> {
        return focusEquip
            .subscribeOn(Schedulers.io())
            .toObservable()
            .flatMap(PreferenceRequest(type, value))
    }

    fun setTimeZone(timeZoneSecond: Int): Observable<ResponseWrapper<Any>> {
        return focusEquip
            .subscribeOn(Schedulers.io())
            .toObservable()
            .flatMap(TimeZoneRequest(timeZoneSecond))
    }

    /**
     * The boolean is sent as 1 for enabled and 0 for disabled, together with the volume unchanged.
     */
    fun setVoice(isEnable: Boolean, volume: Int): Observable<ResponseWrapper<Any>> {
        val isOpen = if (isEnable) 1 else 0
        return focusEquip
            .subscribeOn(Schedulers.io())
            .toObservable()
            .flatMap(VoiceRequest(isOpen, volume))
    }

    /**
     * The switch is encoded as 1/0 like setVoice; the begin and end times are passed through
     * exactly as given.
     */
    fun setDndMode(
        isEnable: Boolean,
        beginTime: Int,
        endTime: Int
    ): Observable<ResponseWrapper<Any>> {
        val isOpen = if (isEnable) 1 else 0
        return focusEquip
            .subscribeOn(Schedulers.io())
            .toObservable()
            .flatMap(DndModeRequest(isOpen, beginTime, endTime))
    }

    fun getSchedule(): Observable<ResponseWrapper<SweeperScheduleData>> {
        return focusEquip
            .subscribeOn(Schedulers.io())
            .toObservable()
            .flatMap(ScheduleRequest)
    }

    /**
     * Room ids and names are sent as comma-joined strings; for example rooms [1, 3] becomes "1,3",
     * and a null list becomes "".
     */
    fun setSchedule(schedule: SweeperScheduleData.SweeperSchedule): Observable<ResponseWrapper<Any>> {
        val rooms = schedule.rooms?.joinToString(",") ?: ""
        val roomNames = schedule.roomsName?.joinToString(",") ?: ""

        return focusEquip
            .subscribeOn(Schedulers.io())
            .toObservable()
            .flatMap(ScheduleSettingRequest(schedule, rooms, roomNames))
    }

    fun deleteSchedule(orderId: Int): Observable<ResponseWrapper<Any>> {
        return focusEquip
            .subscribeOn(Schedulers.io())
            .toObservable()
            .flatMap(DeleteScheduleMapper(orderId))
    }

    fun getLogDetail(logId: String): Observable<ResponseWrapper<SweeperLogData>> {
        return focusEquip
            .subscribeOn(Schedulers.io())
            .toObservable()
            .flatMap(LogDetailRequest(logId))
    }

    fun deleteLog(logId: String): Observable<ResponseWrapper<Any>> {
        return focusEquip
            .subscribeOn(Schedulers.io())
            .toObservable()
            .flatMap(DeleteLogMapper(logId))
    }

    fun getConsumableInfo(): Observable<ResponseWrapper<SweeperConsumableData>> {
        return focusEquip
            .subscribeOn(Schedulers.io())
            .toObservable()
            .flatMap(ConsumableInfoRequest)
    }

    fun getFirmwareInfo(): Observable<ResponseWrapper<SweeperFirmwareInfo>> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .getFirmwareInfo(focusEquip.id)
                .subscribeOn(Schedulers.io())
        } else {
            Observable.empty()
        }
    }

    fun getMemoryMaps(): Observable<ResponseWrapper<MemoryMaps>> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java).getMemoryMaps(focusEquip.id)
                .subscribeOn(Schedulers.io())
        } else {
            Observable.empty()
        }
    }

    /**
     * handleAnyResponse unwraps the server wrapper so the stream carries the MemoryMap itself.
     */
    fun getMemoryMapByNet(mapId: Long): Observable<MemoryMap> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .getMemoryMap(focusEquip.id, mapId)
                .subscribeOn(Schedulers.io())
                .handleAnyResponse()
        } else {
            Observable.empty()
        }
    }

    /**
     * 依次尝试缓存的记忆地图、网络接口和地图推送，取第一个结果。
     */
    fun getMemoryMap(mapId: Long?): Observable<MemoryMap> {
        // A null id short-circuits to an empty MemoryMap without touching the cache, the network
        // or the push.
        if (mapId == null) {
            return Observable.just(MemoryMap())
        }
        // The filter writes the match into this captured variable, and the map step after it reads
        // it back, so the two steps must stay in this order.
        var target: MemoryMap? = null
        // concat tries each source only after the previous one completes, and take(1) stops at the
        // first map that passes MemoryMapValidityFilter. Errors are replaced through
        // onErrorReturn, so if the filter rejects a replacement value the next source is tried. If
        // all three give nothing, defaultIfEmpty returns an empty MemoryMap.
        return Observable.concat(
            (mMemoryMaps?.let { Observable.just(it) } ?: Observable.empty())
                .filter { mMemoryMaps != null && !mMemoryMaps!!.mapList.isNullOrEmpty() }
                .filter {
                    for (map in mMemoryMaps!!.mapList!!) {
                        if (map.mapId == mapId) {
                            target = map
                            return@filter true
                        }
                    }
                    return@filter false
                }
                .map { target!! }
                .onErrorReturn(MemoryMapOnErrorEmpty),
            getMemoryMapByNet(mapId).onErrorReturn(MemoryMapByNetOnErrorEmpty),
            getMemoryMapBlock(mapId, MapMask.Memory, isCheckMapId = true)
                .onErrorReturn(MemoryMapBlockOnErrorEmpty)
        )
            .filter(MemoryMapValidityFilter)
            .take(1)
            .defaultIfEmpty(MemoryMap())
    }

    /**
     * 必要时切换当前地图，然后拉取记忆地图并等待地图推送。
     *
     * @param mapId 地图 id
     */
    fun getMemoryMapBlockWithSwitch(mapId: Long, timeout: Long = 10): Observable<SweeperPushMap> {
        return getMemoryMaps()
            .handleAnyResponse()
            .flatMap {
                (if (it.currentMapId == mapId) Observable.just(it) else setCurrentMap(mapId)
                    .handleAnyResponseWithoutMap())
            }
            .flatMap {
                getMap(MapMask.Memory, mapId)
            }
            .flatMap {
                waitMemoryMapPush(mapId, MapMask.Memory, timeout)
            }
    }

    /**
     * The map request must succeed before waiting starts, and the push is then converted with
     * MemoryMapFromPush. isCheckMapId is forwarded unchanged.
     */
    fun getMemoryMapBlock(
        mapId: Long,
        mapMask: MapMask,
        timeout: Long = 10,
        isCheckMapId: Boolean
    ): Observable<MemoryMap> {
        return getMap(mapMask, mapId)
            .flatMap {
                waitMemoryMapPush(mapId, mapMask, timeout, isCheckMapId)
                    .map(MemoryMapFromPush)
            }
    }

    /**
     * roomsNum and rooms are sent as given, so callers must keep the count consistent with the ids
     * in the string.
     */
    fun setRoomsClean(
        activity: BaseActivity, mapId: Long, type: ModeControlTypeEnum, value: ModeControlValueEnum,
        roomsNum: Int, rooms: String
    ): Observable<Any> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .setRoomsClean(focusEquip.id, mapId, type.value, value.value, roomsNum, rooms)
                .subscribeOn(Schedulers.io())
                .showLoadingMask(activity)
                .handleAnyResponse()
        } else {
            Observable.empty()
        }
    }

    /**
     * The result is discarded; only errors reach RoomsCleanErrorLogger, and the subscription is
     * not kept.
     */
    fun setRoomsCleanWithoutCallback(
        activity: BaseActivity,
        mapId: Long,
        type: ModeControlTypeEnum,
        value: ModeControlValueEnum,
        roomsNum: Int,
        rooms: String
    ) {
        setRoomsClean(activity, mapId, type, value, roomsNum, rooms)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RoomsCleanNoOpConsumer, RoomsCleanErrorLogger)
    }

    fun deleteMemoryMap(mapId: Long): Observable<ResponseWrapper<Any>> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .deleteMemoryMap(focusEquip.id, mapId)
                .subscribeOn(Schedulers.io())
        } else {
            Observable.empty()
        }
    }

    /**
     * 切换当前使用的地图。
     *
     * @param mapId 地图 id
     */
    fun setCurrentMap(mapId: Long): Observable<ResponseWrapper<Any>> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .setCurrentMap(focusEquip.id, mapId)
                .subscribeOn(Schedulers.io())
        } else {
            Observable.empty()
        }
    }

    fun getHistoryMaps(): Observable<ResponseWrapper<ListResponse<HistoryMap>>> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .getHistoryMaps(focusEquip.id)
                .subscribeOn(Schedulers.io())
        } else {
            Observable.empty()
        }
    }

    /**
     * A null memoryMapId is sent as 0. After the add response, this waits for a memory push for
     * historyMapId with the default 10 s timeout and combines both through MemoryMapResultMapper.
     */
    fun addMemoryMap(
        historyMapId: Long,
        memoryMapId: Long? = null
    ): Observable<ResponseWrapper<Any>> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .addMemoryMap(focusEquip.id, historyMapId, memoryMapId ?: 0)
                .subscribeOn(Schedulers.io())
                .flatMap { addMemoryMapResponse ->
                    waitMemoryMapPush(historyMapId, MapMask.Memory)
                        .map(MemoryMapResultMapper(addMemoryMapResponse))
                }
        } else {
            Observable.empty()
        }
    }

    /**
     * This fetches the memory map list, unwraps it, and hands it to CurrentMapEnsurer together
     * with the wanted id.
     */
    fun ensureCurrentMap(mapId: Long): Observable<MemoryMaps> {
        return getMemoryMaps()
            .handleAnyResponse()
            .flatMap(CurrentMapEnsurer(mapId))
    }

    /**
     * The room list is serialized with the local gson and sent together with the map id and name.
     */
    fun setMapInfo(
        mapId: Long,
        mapName: String,
        roomInfoList: List<RoomInfo>
    ): Observable<ResponseWrapper<Any>> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .setMapInfo(focusEquip.id, mapId, mapName, gson.toJson(roomInfoList))
                .subscribeOn(Schedulers.io())
        } else {
            Observable.empty()
        }
    }

    /**
     * The split line's points are sent as a JSON array of AreaPoint.
     */
    fun splitRoom(
        mapId: Long,
        roomId: Int,
        pointList: List<AreaPoint>
    ): Observable<ResponseWrapper<SweeperMapEditResponse>> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .splitRoom(focusEquip.id, mapId, roomId, gson.toJson(pointList))
                .subscribeOn(Schedulers.io())
        } else {
            Observable.empty()
        }
    }

    /**
     * The ids are comma-joined, so [2, 5] is sent as "2,5".
     */
    fun mergeRoom(
        mapId: Long,
        roomIds: List<Int>
    ): Observable<ResponseWrapper<SweeperMapEditResponse>> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            val roomsId = roomIds.joinToString(",")
            RetrofitUtil.createService(Action::class.java)
                .mergeRoom(focusEquip.id, mapId, roomsId)
                .subscribeOn(Schedulers.io())
        } else {
            Observable.empty()
        }
    }

    fun getPendingMap(): Observable<ResponseWrapper<SweeperPendingMap>> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .getPendingMap(focusEquip.id)
                .subscribeOn(Schedulers.io())
        } else {
            Observable.empty()
        }
    }

    fun confirmMapMsgBox(mapId: Long, mapType: Int): Observable<ResponseWrapper<Any>> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .confirmMapMsgBox(focusEquip.id, mapId, mapType)
                .subscribeOn(Schedulers.io())
        } else {
            Observable.empty()
        }
    }

    /**
     * errHandler is forwarded to handleAnyResponse and defaults to null.
     */
    fun getCleanScheme(
        mapId: Long,
        errHandler: ((ServerException) -> Boolean)? = null
    ): Observable<CleanSchemeRsp> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .getCleanScheme(focusEquip.id, mapId)
                .subscribeOn(Schedulers.io())
                .handleAnyResponse(errHandler)
        } else {
            Observable.empty()
        }
    }

    fun deleteCleanScheme(schemeId: Long, mapId: Long): Observable<Any> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .deleteCleanScheme(focusEquip.id, schemeId, mapId)
                .subscribeOn(Schedulers.io())
                .handleAnyResponse()
        } else {
            Observable.empty()
        }
    }

    /**
     * This writes the focused device id into the caller's scheme object before sending it, so the
     * caller sees equipId changed.
     */
    fun addCleanScheme(scheme: CleanScheme): Observable<Any> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            scheme.equipId = focusEquip.id
            RetrofitUtil.createService(Action::class.java)
                .addCleanScheme(scheme)
                .subscribeOn(Schedulers.io())
                .handleAnyResponse()
        } else {
            Observable.empty()
        }
    }


    /**
     * The request is built from the scheme's map and scheme ids. Nothing is sent when no device is
     * focused, and the result is discarded except for errors.
     */
    fun setCleanSchemeWithoutCallback(activity: BaseActivity, scheme: CleanScheme) {
        val focusEquip = mEquipFollower.focusEquip
        if (focusEquip != null) {
            val req = SetSchemeReq(focusEquip.id, scheme.mapId, scheme.cleanSchemeId)
            RetrofitUtil.createService(Action::class.java)
                .setCleanScheme(req)
                .showLoadingMask(activity)
                .subscribeOn(Schedulers.io())
                .handleAnyResponse()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CleanSchemeNoOpConsumer, CleanSchemeErrorLogger(L))
        }
    }

    fun getTrapMap(): Observable<TrapMapRsp> {
        val focusEquip = mEquipFollower.focusEquip
        return if (focusEquip != null) {
            RetrofitUtil.createService(Action::class.java)
                .getTrapMap(focusEquip.id)
                .subscribeOn(Schedulers.io())
                .handleAnyResponse()
        } else {
            Observable.empty()
        }
    }

    /**
     * 根据故障码（2101、2103、2105）判断机器人是否在底座上。
     */
    fun isRobotInCharger() = mFaultCode == 2101 || mFaultCode == 2103 || mFaultCode == 2105

    /**
     * Focus is cleared directly on the follower instead of through focusEquip, so no
     * TYPE_FOLLOW_EQUIP event is sent and mFullInfo is not cleared. The flow push, the watchdog
     * and the OTA subscriptions are all disposed.
     */
    fun onDestroy() {
        mEquipFollower.focus(null)
        stopFlowPush()

        mCheckPushErrorDisposable?.dispose()
        mCheckPushErrorDisposable = null
        mOTAUpdatingDisposable?.dispose()
        mOTAUpdatingDisposable = null

        // Dropping the instance makes the next get() build a new manager, while any references
        // already held still point to this one; the resets below affect only this object.
        instance = null
        mErrorReportCount = 0
        mDevicePushError = true
        mTrackPushError = true
    }
}
