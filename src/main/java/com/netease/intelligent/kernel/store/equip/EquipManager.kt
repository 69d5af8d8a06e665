/*
 * Manages equipment records by pairing remote calls on API.ACTION with the local store inherited
 * from BaseManager, which is built with EquipService. Most operations call the server first and
 * touch local data only when the response isOk(). On failure they rebuild the wrapper with the
 * server's code, errorMsg, showType and alertInfo but a null result. syncFromCloud merges the full
 * cloud list into local data and brackets the work with SyncStartEvent and SyncEndEvent on
 * EventBus. unbind and reset also drop the "LAST_EQUIP_DATA_SYNC_TIME" preference and the
 * equipment's user links.
 */
package com.netease.intelligent.kernel.store.equip

import android.annotation.SuppressLint
import code.solution.base.BaseApplication
import code.solution.base.CustomContext
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.model.ItemResponse
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.api.handleAnyResponseWithoutMap
import com.netease.intelligent.kernel.api.handleListResponse
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.store.SyncManager
import com.netease.intelligent.kernel.store.database.BaseManager
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.equip.entity.EquipRequest
import com.netease.intelligent.kernel.store.equip.entity.EquipStatusResponse
import com.netease.intelligent.kernel.store.equip.entity.EquipVerifyResponse
import com.netease.intelligent.kernel.store.equip.local.EquipService
import com.netease.intelligent.kernel.store.event.BaseSyncEvent
import com.netease.intelligent.kernel.store.event.SyncEndEvent
import com.netease.intelligent.kernel.store.event.SyncStartEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * Silences the lint warning for the discarded Disposables of the fire-and-forget subscribe calls
 * in syncFromCloud, unbind and add.
 */
@SuppressLint("CheckResult")
object EquipManager : BaseManager<Equip>(EquipService), IEquipService {

    override fun getByProductId(productId: Int): Observable<ResponseWrapper<ListResponse<Equip>>> {
        // The cast reaches EquipService's getByProductId query and throws ClassCastException if
        // localService is ever another type.
        return (this.localService as EquipService).getByProductId(productId)
    }

    //查询设备状态
    fun status(productId: Int, sn: String): Observable<ResponseWrapper<EquipStatusResponse>> {
        // Passed straight to the server with nothing read from or written to the local store.
        return API.ACTION.equipStatus(productId, sn)

    }

    /**
     * Binds on the server, stores the returned equipment locally, then re-emits it with code 0. If
     * the response is ok but its result is null, the first step forwards the ok code with a null
     * result, and the second step then emits code 0 with ItemResponse(null).
     */
    override fun add(item: Equip): Observable<ResponseWrapper<ItemResponse<Equip>>> {
        //绑定设备
        return API.ACTION.equipBind(EquipRequest.entityToMap(item))
            .flatMap {
                // Observable.create bridges the inner subscription into this stream, and the
                // emitter completes after its single value.
                Observable.create<ResponseWrapper<ItemResponse<Equip>>> { emitter ->
                    val equip = it.result
                    if (it.isOk() && equip != null) {
                        equip.apply {
                            // updateLocal uses the base-class update, so it skips this object's
                            // server-calling override.
                            updateLocal(this).subscribe({ wrapper ->
                                emitter.onNext(wrapper)
                                emitter.onComplete()
                            }, { e ->
                                L.exception(e)
                                // A failed local write is logged and then passed on as an error,
                                // so the bind result is not emitted.
                                emitter.onError(e)
                            })
                        }
                    } else {
                        Observable.just(
                            ResponseWrapper<ItemResponse<Equip>>(it.code, it.errorMsg, null, it.showType, it.alertInfo)
                        ).subscribe({ wrapper ->
                            emitter.onNext(wrapper)
                            emitter.onComplete()
                        }, L::exception)
                    }
                }
            }
            .flatMap { wrapper ->
                val equip = wrapper.result?.item
                if (wrapper.isOk()) {
                    // Success is rebuilt with code 0 and no message, whatever code the local write
                    // returned.
                    Observable.just(ResponseWrapper(0, null, ItemResponse(equip)))
                } else {
                    Observable.just(
                        ResponseWrapper<ItemResponse<Equip>>(
                            wrapper.code, wrapper.errorMsg, null, wrapper.showType, wrapper.alertInfo
                        )
                    )
                }
            }
    }

    /**
     * Runs checkUpdate and then equipUpdate with the same map. A failing check skips equipUpdate,
     * and its code and messages flow through the last step as the failure.
     */
    override fun update(item: Equip, updateLocal: Boolean): Observable<ResponseWrapper<ItemResponse<Equip>>> {
        //更新设备
        val map = EquipRequest.entityToMap(item)
        return API.ACTION.checkUpdate(map)
            .flatMap { wrapper ->
                if (wrapper.isOk()) {

                    API.ACTION.equipUpdate(map)
                } else {
                    Observable.just(
                        ResponseWrapper<Any>(wrapper.code, wrapper.errorMsg, null, wrapper.showType, wrapper.alertInfo)
                    )
                }
            }.flatMap { wrapper ->
                if (wrapper.isOk()) {
                    if (updateLocal) {
                        // Qualified with EquipManager because the Boolean parameter is also named
                        // updateLocal.
                        EquipManager.updateLocal(item)
                    } else {
                        // With updateLocal false, the caller's own item is echoed back rather than
                        // anything from the server.
                        Observable.just(ResponseWrapper(0, null, ItemResponse(item)))
                    }
                } else {
                    Observable.just(
                        ResponseWrapper<ItemResponse<Equip>>(
                            wrapper.code, wrapper.errorMsg, null, wrapper.showType, wrapper.alertInfo
                        )
                    )
                }
            }
    }

    /**
     * Writes only through the base-class update and bypasses the server round trip of the override
     * above.
     */
    fun updateLocal(item: Equip): Observable<ResponseWrapper<ItemResponse<Equip>>> = super.update(item, true)

    @Deprecated(message = "未实现服务器同步，开发者请不要调用此接口",
        replaceWith = ReplaceWith("super.updateSync(item)", "com.netease.intelligent.model.modules.BaseManager")
    )
    override fun updateSync(item: Equip): Equip? {
        // Delegates unchanged to the base-class synchronous update.
        return super.updateSync(item)
    }

    /**
     * 解绑设备
     */
    fun unbind(equip: Equip): Observable<ResponseWrapper<Any>> {
        // Unbinds on the server, and on success the emitted value comes from the local remove, not
        // from the server.
        return API.ACTION.equipUnBind(equip.id)
            .flatMap {
                if (it.isOk()) {
                    SharedPrefsManager.getInstance(BaseApplication.getContext() as CustomContext)
                        .remove("LAST_EQUIP_DATA_SYNC_TIME")
                    // User-link removal is started without waiting, so its failures are only
                    // logged and never change the result.
                    EquipUserManager.removeByEquip(equip).subscribe({ }, L::exception)
                    super.remove(equip.id)
                } else {
                    return@flatMap Observable.just(it)
                }
            }
    }

    //验证设备
    fun verify(
        productId: Int,
        productType: String,
        bluetoothMacAddr: String? = null,
        wifiMacAddr: String? = null,
        sn: String? = null
    ): Observable<ResponseWrapper<EquipVerifyResponse>> {
        val map: HashMap<String, String> = HashMap()
        // Null optional arguments are sent as empty strings, so all five keys are always present
        // in the request.
        map["productId"] = productId.toString()
        map["type"] = productType
        map["bluetoothMacAddr"] = bluetoothMacAddr ?: ""
        map["wifiMacAddr"] = wifiMacAddr ?: ""
        map["sn"] = sn ?: ""
        return API.ACTION.equipVerify(map)
    }


    /**
     * 直接拉取全量数据并与本地合并
     */
    fun syncFromCloud(): Observable<ResponseWrapper<ListResponse<Equip>>> {
        // Posted as soon as the method is called, before anyone subscribes, so it fires even if
        // the Observable is never subscribed.
        EventBus.getDefault().post(SyncStartEvent(BaseSyncEvent.Type.EQUIP))
        return API.ACTION.equipList()
            .flatMap {
                if (it.isOk()) {
                    val list = it.result?.list
                    if (list != null) {
                        // An empty cloud list clears every local equipment record, while a null
                        // list leaves local data untouched.
                        if (list.isEmpty()) {
                            //删除所有本地设备信息
                            clear().subscribe()
                        } else {
                            // Deletes local records whose id is missing from the cloud list,
                            // comparing every local item against every cloud item.
                            getSync().forEach { localItem ->
                                if (list.firstOrNull { cloudItem -> localItem.id == cloudItem.id } == null) {
                                    //云端已经删除
                                    super.remove(localItem.id).subscribe()
                                }
                            }
                            list.forEach { cloudItem ->
                                val localItem = getSync(cloudItem.id)
                                // A newer local copy wins and is queued for upload, while an equal
                                // or older one is replaced. For example, local updateTime 200
                                // against cloud 150 is queued, but 150 against 150 writes the
                                // cloud copy.
                                if (localItem != null && localItem.updateTime > cloudItem.updateTime) {
                                    SyncManager.equipsToSyncToCloud.add(localItem)
                                } else {
                                    addSync(cloudItem)
                                }
                            }
                        }
                    }

                }
                // SyncEndEvent is posted for ok and failed responses alike. A thrown error resumes
                // with an empty ResponseWrapper and posts SyncEndEvent there instead.
                EventBus.getDefault().post(SyncEndEvent(BaseSyncEvent.Type.EQUIP))
                // The original server response is re-emitted unchanged, whatever the merge did.
                return@flatMap Observable.just(it)
            }
            .onErrorResumeNext { it: Throwable ->
                EventBus.getDefault().post(SyncEndEvent(BaseSyncEvent.Type.EQUIP))
                // Errors are swallowed into an empty wrapper, so subscribers never get onError
                // from this chain.
                Observable.just(ResponseWrapper<ListResponse<Equip>>())
            }
    }

    /**
     * 恢复出厂设置
     */
    fun reset(equip: Equip): Observable<ResponseWrapper<Any>> {
        // Unlike unbind, the steps run one after another: server reset, then local remove, then
        // user-link removal. The final emission is removeByEquip's wrapper.
        return API.ACTION.equipReset(equip.id)
            .flatMap {
                if (it.isOk()) {
                    SharedPrefsManager.getInstance(BaseApplication.getContext() as CustomContext)
                        .remove("LAST_EQUIP_DATA_SYNC_TIME")
                    super.remove(equip.id)
                } else {
                    return@flatMap Observable.just(it)
                }
            }
            .flatMap {
                // User links are removed only if the local remove reported ok.
                if (it.isOk()) {
                    EquipUserManager.removeByEquip(equip)
                } else {
                    return@flatMap Observable.just(it)
                }
            }
    }

    fun sort(equipIds: List<String>): Observable<ResponseWrapper<Any>> {
        // Of the server calls here, only this one sets its own schedulers. It subscribes on io and
        // delivers on the Android main thread after handleAnyResponseWithoutMap.
        return API.ACTION.equipSort(equipIds)
            .subscribeOn(Schedulers.io()).handleAnyResponseWithoutMap().observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * 通过家庭ID获取设备列表
     */
    fun getDiskByFamilyId(familyId: Long): Observable<List<Equip>> {
        // Reads the local family query, unwraps it to a plain list with handleListResponse, and
        // subscribes on the io scheduler.
        return (localService as EquipService).getByFamilyId(familyId).handleListResponse()
            .subscribeOn(Schedulers.io())
    }

    fun getDiskByRoomId(familyId: Long, roomId: Long): Observable<List<Equip>> {
        // Same as getDiskByFamilyId, narrowed to one room within the family.
        return (localService as EquipService).getByRoomId(familyId, roomId).handleListResponse()
            .subscribeOn(Schedulers.io())
    }
}
