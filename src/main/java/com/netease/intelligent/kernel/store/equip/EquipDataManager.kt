/*
 * Keeps equipment data in the local store through BaseManager and mirrors changes to a remote API.
 * Deletions go to the server first, and local rows are removed only after an ok reply. Adds and
 * updates write locally first, then start a server call whose result is ignored. Reads and counts
 * are passed to EquipDataService. Sync uses the stored "LAST_EQUIP_DATA_SYNC_TIME": syncFromCloud
 * reads it as the lower bound, clear resets it to 0, and syncToCloud re-uploads whatever getUnSync
 * reports.
 */
package com.netease.intelligent.kernel.store.equip

import code.solution.base.BaseApplication
import code.solution.base.BaseException
import code.solution.base.CustomContext
import code.solution.base.NetConnectivityState

import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.model.ItemResponse
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.store.database.BaseManager
import com.netease.intelligent.kernel.store.database.Order
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.store.equip.entity.EquipDataRequest
import com.netease.intelligent.kernel.store.equip.local.EquipDataService
import com.netease.intelligent.kernel.store.event.BaseSyncEvent
import com.netease.intelligent.kernel.store.event.SyncEndEvent
import com.netease.intelligent.kernel.store.event.SyncStartEvent

import io.reactivex.Observable

import org.greenrobot.eventbus.EventBus

/**
 * 设备数据的增查接口
 */
object EquipDataManager : BaseManager<EquipData>(EquipDataService), IEquipDataService {
    /**
     * The cast on localService holds because this object passes EquipDataService to the
     * BaseManager constructor; the other local delegations rely on the same cast.
     */
    override fun getUnSync(): Observable<ResponseWrapper<ListResponse<EquipData>>> {
        return (localService as EquipDataService).getUnSync()
    }

    override fun remove(uuid: String): Observable<ResponseWrapper<Unit>> {
        // The server delete runs first, keyed only by uuid. On a non-ok reply, its code, errorMsg,
        // showType and alertInfo are copied into a Unit response with a null payload, and the
        // local row is left in place.
        return API.ACTION.dataDel(uuid, null, null)
            .flatMap { rsp ->
                if (rsp.isOk())
                    super.remove(uuid)
                else
                    Observable.just<ResponseWrapper<Unit>>(
                        ResponseWrapper(
                            rsp.code, rsp.errorMsg, null,
                            rsp.showType, rsp.alertInfo
                        )
                    )
            }
    }

    override fun removeByUserProfile(userProfile: UserProfile): Observable<ResponseWrapper<Unit>> {
        // Same server-first pattern as remove, but the profile id goes in the third argument of
        // dataDel, so the server deletes by profile rather than by record.
        return API.ACTION.dataDel(null, null, userProfile.id)
            .flatMap {
                if (it.isOk())
                    (localService as EquipDataService).removeByUserProfile(userProfile)
                else
                    Observable.just<ResponseWrapper<Unit>>(
                        ResponseWrapper(
                            it.code, it.errorMsg, null,
                            it.showType, it.alertInfo
                        )
                    )
            }
    }

    override fun removeByEquipUser(equipUser: EquipUser): Observable<ResponseWrapper<Unit>> {
        // Same server-first pattern, with the equip user id in the second argument of dataDel.
        return API.ACTION.dataDel(null, equipUser.id, null)
            .flatMap {
                if (it.isOk())
                    (localService as EquipDataService).removeByEquipUser(equipUser)
                else
                    Observable.just<ResponseWrapper<Unit>>(
                        ResponseWrapper(
                            it.code, it.errorMsg, null,
                            it.showType, it.alertInfo
                        )
                    )
            }
    }

    override fun getByUserProfileId(
        uuid: String, offset: Long, limit: Long
    ): Observable<ResponseWrapper<ListResponse<EquipData>>> {
        return (localService as EquipDataService).getByUserProfileId(uuid, offset, limit)
    }

    fun getByUserProfileIdAndEquipType(
        uuid: String,
        equipType: String,
        offset: Long,
        limit: Long
    ): Observable<ResponseWrapper<ListResponse<EquipData>>> {
        // The overload without an order defaults to Order.DESC.
        return getByUserProfileIdAndEquipType(uuid, equipType, offset, limit, Order.DESC)
    }

    override fun getByUserProfileIdAndEquipType(
        uuid: String,
        equipType: String,
        offset: Long,
        limit: Long,
        order: Order
    ): Observable<ResponseWrapper<ListResponse<EquipData>>> {
        return (localService as EquipDataService).getByUserProfileIdAndEquipType(
            uuid, equipType, offset, limit, order
        )
    }

    override fun getByEquipUserIdAndEquipType(
        equipUserId: String,
        equipType: String,
        offset: Long,
        limit: Long,
        order: Order
    ): Observable<ResponseWrapper<ListResponse<EquipData>>> {
        return (localService as EquipDataService).getByEquipUserIdAndEquipType(
            equipUserId, equipType, offset, limit, order
        )
    }

    override fun getByUserProfileCount(
        uuid: String,
        equipType: String
    ): Observable<ResponseWrapper<Long>> {
        return (localService as EquipDataService).getByUserProfileCount(uuid, equipType)
    }

    override fun getByEquipUserCount(
        equipUserId: String,
        equipType: String
    ): Observable<ResponseWrapper<Long>> {
        return (localService as EquipDataService).getByEquipUserCount(equipUserId, equipType)
    }

    fun add(
        item: EquipData,
        equipType: String,
        equipUser: EquipUser
    ): Observable<ResponseWrapper<ItemResponse<EquipData>>> {
        // Fills in the link fields before saving. userProfileId is read through the equip user's
        // profile relation and becomes an empty string when that relation has no target.
        item.equipUserRelation.target = equipUser
        item.equipUserId = equipUser.id
        val target = equipUser.userProfileRelation.target
        item.userProfileId = target?.id ?: ""
        item.equipType = equipType
        return add(item)
    }

    override fun add(item: EquipData): Observable<ResponseWrapper<ItemResponse<EquipData>>> {
        // doFinally fires after the local add completes, fails or is disposed, so a cloud upload
        // is attempted whatever the local outcome. This only happens once the returned Observable
        // is subscribed.
        return super.add(item)
            .doFinally { addToCloud(item) }
    }

    override fun update(
        item: EquipData,
        updateLocal: Boolean
    ): Observable<ResponseWrapper<ItemResponse<EquipData>>> {
        // The server update starts after the local update finishes. Both its success and its error
        // are discarded, so callers see only the local result.
        return super.update(item, updateLocal)
            .doFinally { API.ACTION.dataUpdate(EquipDataRequest.entityToMap(item)).subscribe({ }, { }) }
    }

    @Deprecated(
        message = "未实现服务器同步，开发者请不要调用此接口",
        replaceWith = ReplaceWith("super.updateSync(item)",
            "com.netease.intelligent.model.modules.BaseManager")
    )
    /**
     * Goes straight to BaseManager with no server call.
     */
    override fun updateSync(item: EquipData): EquipData? {
        return super.updateSync(item)
    }

    /**
     * 网络可用时上传到云端
     */
    fun addToCloud(item: EquipData) {
        // When the network is unavailable, nothing is sent. syncToCloud is the path that later
        // retries items returned by getUnSync.
        if (NetConnectivityState.getInstance(BaseApplication.getContext() as CustomContext).isNetAvailable) {
            // AddToCloudConsumer sees each server reply for this item before the empty subscriber.
            // Errors end in the empty error handler.
            API.ACTION.dataAdd(EquipDataRequest.entityToMap(item))
                .doOnNext(AddToCloudConsumer(item)).subscribe({ }, { })
        }
    }

    /**
     * 尝试将未同步到云端的数据同步到云端
     */
    fun syncToCloud() {
        // flatMap is used only to loop over the unsynced list. The placeholder response it emits
        // is dropped by the bare subscribe().
        getUnSync().flatMap {
            // Nothing is uploaded when the reply is not ok or its result or list is null.
            if (it.isOk() && null != it.result && null != it.result!!.list) {
                for (equipData in it.result!!.list) {
                    // Each item gets its own network check and its own independent request.
                    addToCloud(equipData)
                }
            }
            Observable.just(ResponseWrapper<ListResponse<EquipData>>(0, "", null))
        }.subscribe()
    }

    override fun clear(): Observable<ResponseWrapper<Unit>> {
        // Resetting the timestamp to 0 means the next syncFromCloud asks the server for data from
        // time 0.
        SharedPrefsManager.getInstance(BaseApplication.getContext() as CustomContext)
            .setLong("LAST_EQUIP_DATA_SYNC_TIME", 0)
        return super.clear()
    }

    @Throws(BaseException::class)
    fun syncFromCloud(): Observable<ResponseWrapper<ListResponse<EquipData>>> {
        // The start event is posted before the request. onErrorResumeNext below posts the matching
        // end event when the request fails.
        EventBus.getDefault().post(SyncStartEvent(BaseSyncEvent.Type.EQUIP_DATA))
        val time =
            SharedPrefsManager.getInstance(BaseApplication.getContext() as CustomContext).getLong(
                "LAST_EQUIP_DATA_SYNC_TIME"
            )
        // The same stored time is sent to the server and passed to SyncFromCloudFlatMap.
        return API.ACTION.dataListAll(time).flatMap(SyncFromCloudFlatMap(time))
            .onErrorResumeNext { _: Throwable ->
                EventBus.getDefault().post(SyncEndEvent(BaseSyncEvent.Type.EQUIP_DATA))
                // Any error becomes an empty ResponseWrapper emission, so subscribers get a normal
                // value instead of onError.
                Observable.just(ResponseWrapper())
            }
    }
}
