/*
 * Manages the users linked to a piece of equipment by combining server calls made through
 * API.ACTION with the local EquipUserService store reached via BaseManager. Writes that create or
 * delete records call the server first and change the local store only when the server call
 * succeeds, while update writes locally first and then notifies the server. Lookups by equipment
 * or measurement data resolve the related record through EquipManager or EquipDataManager and then
 * query the local store. syncFromCloud reconciles the local store with the server list and reports
 * its progress through EventBus start and end events.
 */
package com.netease.intelligent.kernel.store.equip

import com.netease.intelligent.base.model.ItemResponse
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.store.SyncManager
import com.netease.intelligent.kernel.store.database.BaseManager
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.store.equip.entity.EquipUserRequest
import com.netease.intelligent.kernel.store.equip.local.EquipUserService
import com.netease.intelligent.kernel.store.event.BaseSyncEvent
import com.netease.intelligent.kernel.store.event.SyncEndEvent
import com.netease.intelligent.kernel.store.event.SyncStartEvent
import com.netease.intelligent.kernel.store.user.UserManager
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.greenrobot.eventbus.EventBus

object EquipUserManager : BaseManager<EquipUser>(EquipUserService),
    IEquipUserService {
    fun getByEquipDataId(uuid: String): Observable<ResponseWrapper<ItemResponse<EquipUser>>> {
        // A failed lookup keeps its code, message and alert fields, while a successful lookup with
        // no item is turned into error code 1000000.
        return EquipDataManager.get(uuid).flatMap {
            if (it.isOk()) {
                if (it.result?.item != null) {
                    Observable.just(ResponseWrapper(0, "", ItemResponse(it.result!!.item!!.equipUserRelation.target)))
                } else {
                    Observable.just(ResponseWrapper(1000000, errorMsg = "找不到id为$uuid" + "的测量数据"))
                }
            } else {
                Observable.just(ResponseWrapper(it.code, it.errorMsg, null, it.showType, it.alertInfo))
            }
        }
    }

    fun getByEquipType(productId: Int): Observable<ResponseWrapper<ListResponse<EquipUser>>> {
        // Only the first equipment returned for the product is used to list users.
        return EquipManager.getByProductId(productId).flatMap {
            if (it.isOk()) {
                (localService as EquipUserService).getByEquipId(it.result!!.list.first().id)
            } else {
                return@flatMap Observable.just(ResponseWrapper(1000000, errorMsg = "没有找到对应Type的设备"))
            }
        }
    }

    override fun getByEquipId(uuid: String): Observable<ResponseWrapper<ListResponse<EquipUser>>> {
        return (localService as EquipUserService).getByEquipId(uuid)
    }

    override fun getByEquipAndUserProfileId(
        uuid: String,
        userProfileId: String
    ): Observable<ResponseWrapper<ItemResponse<EquipUser>>> {
        return (localService as EquipUserService).getByEquipAndUserProfileId(uuid, userProfileId)
    }

    override fun getByEquipAndEquipUserId(
        uuid: String,
        equipUserId: String
    ): Observable<ResponseWrapper<ItemResponse<EquipUser>>> {
        return (localService as EquipUserService).getByEquipAndEquipUserId(uuid, equipUserId)
    }

    /**
     * The new EquipUser is built before any call and filled in step by step across the chained
     * flatMaps, so every step changes the same object.
     */
    fun add(equipUuid: String, userProfile: UserProfile): Observable<ResponseWrapper<ItemResponse<EquipUser>>> {
        val equipUser = EquipUser()
        equipUser.userProfileRelation.target = userProfile
        equipUser.userProfileId = userProfile.id
        return EquipManager.get(equipUuid).flatMap {
            if (it.isOk()) {
                // If the equipment lookup fails or finds nothing, the chain still continues, but
                // equipRelation and equipId are left unset.
                it.result!!.item?.let { item ->
                    equipUser.equipRelation.target = item
                    equipUser.equipId = equipUuid
                }
            }
            getByEquipId(equipUuid)
        }.flatMap {
            // At most 5 users per equipment
            if (it.isOk()) {
                if (it.result?.list != null) {
                    if (it.result!!.list.size >= 5) {
                        // With five existing users this returns error 1000000 and skips the server
                        // call; the final flatMap then copies its code and message into the
                        // result.
                        return@flatMap Observable.just(ResponseWrapper(1000000, "最多只能添加5个设备用户", null))
                    }
                }
            }
            // The new equip user id follows the first existing one
            if (it.isOk() && it.result!!.list.isNotEmpty()) {
                // The id is the first listed user's equipUserId plus one, so "3" becomes "4"; a
                // non-numeric id counts as 0 and gives "1". If no users exist yet, the id is left
                // at its default.
                equipUser.equipUserId = ((it.result!!.list[0].equipUserId.toLongOrNull() ?: 0L) + 1L).toString()
            }
            API.ACTION.equipUserAdd(EquipUserRequest.entityToMap(equipUser))
        }.flatMap {
            if (it.isOk()) {
                // The local copy is stored only after the server accepts the new user.
                localService.add(equipUser)
            } else {
                Observable.just(ResponseWrapper(it.code, it.errorMsg, null, it.showType, it.alertInfo))
            }
        }
    }

    @Deprecated(
        message = "暂不对外提供",
        replaceWith = ReplaceWith("super.add(item)", "com.netease.intelligent.model.modules.BaseManager")
    )
    override fun add(item: EquipUser): Observable<ResponseWrapper<ItemResponse<EquipUser>>> {
        return super.add(item)
    }

    /**
     * The server update is started in doFinally, so it runs after the local update ends even if
     * that update fails; its result and any error do not reach the caller.
     */
    override fun update(item: EquipUser, updateLocal: Boolean): Observable<ResponseWrapper<ItemResponse<EquipUser>>> {
        return super.update(item, updateLocal).doFinally {
            API.ACTION.equipUserUpdate(EquipUserRequest.entityToMap(item)).subscribe({}, {})
        }
    }

    @Deprecated(
        message = "未实现服务器同步，开发者请不要调用此接口",
        replaceWith = ReplaceWith("super.updateSync(item)", "com.netease.intelligent.model.modules.BaseManager")
    )
    override fun updateSync(item: EquipUser): EquipUser? {
        return super.updateSync(item)
    }

    override fun removeByEquip(equip: Equip): Observable<ResponseWrapper<Any>> {
        // Deletes by equipment id alone, with no user id, and clears local records only if the
        // server reports success.
        return API.ACTION.equipUserDel(null, equip.id, null).flatMap {
            if (it.isOk()) {
                (localService as EquipUserService).removeByEquip(equip)
            } else {
                Observable.just(it)
            }
        }
    }

    override fun remove(uuid: String): Observable<ResponseWrapper<Unit>> {
        // Server first, then local: a failed server delete leaves the local record in place and
        // returns the server's error fields.
        return API.ACTION.equipUserDel(uuid, null, null).flatMap {
            if (it.isOk()) {
                super.remove(uuid)
            } else {
                Observable.just(ResponseWrapper(it.code, it.errorMsg, null, it.showType, it.alertInfo))
            }
        }
    }

    fun syncFromCloud(): Observable<ResponseWrapper<ListResponse<EquipUser>>> {
        // The start event is posted when this method is called, before anyone subscribes to the
        // returned Observable.
        EventBus.getDefault().post(SyncStartEvent(BaseSyncEvent.Type.EQUIP_USER))
        return API.ACTION.equipUserList().flatMap {
            if (it.isOk()) {
                it.result?.list?.let { cloudList ->
                    // Drop local users that no longer exist in the cloud
                    val localList = getSync()
                    // Local records whose id is missing from the cloud list are removed from the
                    // local store only, through super.remove, with no server call.
                    localList.forEach { local ->
                        if (cloudList.firstOrNull { cloud ->
                                cloud.id == local.id
                            } == null) {
                            super.remove(local.id).subscribe()
                        }
                    }
                    // Newer local copies are queued for upload instead of being overwritten
                    cloudList.forEach { cloud ->
                        getSync(cloud.id)?.let { local ->
                            if (local.updateTime > cloud.updateTime) {
                                SyncManager.equipUsersToSyncToCloud.add(local)
                                return@forEach
                            } else {
                                // Copying primaryId makes the cloud copy take the local record's
                                // primary key before addSync stores it.
                                cloud.primaryId = local.primaryId
                            }
                        }
                        // Links are filled from whatever equipment and profiles getSync returns at
                        // this moment.
                        cloud.equipRelation.target = EquipManager.getSync(cloud.equipId)
                        cloud.userProfileRelation.target = UserManager.getSync(cloud.userProfileId)
                        addSync(cloud)
                    }
                }
            }
            // The end event is posted for both successful and failed responses, and the response
            // passes through unchanged.
            EventBus.getDefault().post(SyncEndEvent(BaseSyncEvent.Type.EQUIP_USER))
            return@flatMap Observable.just(it)
        }.onErrorResumeNext(Function<Throwable, ObservableSource<ResponseWrapper<ListResponse<EquipUser>>>> {
            // Errors become an empty ResponseWrapper, so subscribers never receive onError.
            // SyncEndEvent is also posted on this path.
            EventBus.getDefault().post(SyncEndEvent(BaseSyncEvent.Type.EQUIP_USER))
            Observable.just(ResponseWrapper())
        })
    }
}
