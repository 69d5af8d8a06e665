/*
 * Keeps the current user's families in memory as LiveData and in step with the server, a JSON
 * cache file and the local database. refreshFamilyInfo is the main path: each response is written
 * to the cache file, rebuilt into the family, room and equip tables, posted to familyInfo, used to
 * pick currentFamily and to post the unread count, in that order. The selected family id is kept
 * in shared preferences under a key per user pid, which switchCurrentFamily writes and
 * updateCurrentFamily reads.
 */
package com.netease.intelligent.kernel.store.family

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.api.handleAnyResponseWithoutMap
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.store.database.BaseManager
import com.netease.intelligent.kernel.store.database.BaseObjectBoxService
import com.netease.intelligent.kernel.store.entry.Family
import com.netease.intelligent.kernel.store.entry.FamilyInfo
import com.netease.intelligent.kernel.store.equip.EquipManager
import com.netease.intelligent.kernel.store.equip.EquipStatusManager
import com.netease.intelligent.kernel.store.msg.MsgManager

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object FamilyManager : BaseManager<Family>(FamilyService) {

    /**
     * Last snapshot from refreshFamilyInfo; null before the first refresh and after clearData.
     * saveSort and removeEquipFromMemory edit its value in place.
     */
    val familyInfo = MutableLiveData<FamilyInfo?>()

    val currentFamily: MutableLiveData<Family?> = MutableLiveData<Family?>()

    /**
     * A null snapshot counts as zero families, so this stays false until a refresh delivers at
     * least two.
     */
    fun moreThanOne(): Boolean = (familyInfo.value?.familyList?.size ?: 0) > 1

    /**
     * Fetches one family without touching familyInfo, the database or the cache file.
     */
    fun refreshFamilyById(familyId: Long): Observable<Family> = API.ACTION.getFamily(familyId).handleAnyResponse()
            .subscribeOn(Schedulers.io())

    /**
     * Nothing is fetched until subscribed. The file write and database rebuild only launch
     * coroutines, so familyInfo observers may fire before either finishes.
     */
    fun refreshFamilyInfo(): Observable<FamilyInfo> = API.ACTION.getFamilyInfo().handleAnyResponse()
            .doOnNext { saveToJsonFile(it) }
            .doOnNext { updateDatabase(it) }
            .doOnNext { familyInfo.postValue(it) }
            .doOnNext { updateCurrentFamily(it) }
            .doOnNext { MsgManager.unreadCnt.postValue(it.unread) }
            .subscribeOn(Schedulers.io())

    fun saveSort(sortMap: Map<String, Any?>): Observable<Unit> {
        // Set in the second map so the success step stores the same string that was sent.
        var sortStr: String? = null
        // The map goes out as a JSON string nested under "info", e.g. {"a":1} is sent as
        // {"info":"{\"a\":1}"}. Only after handleAnyResponseWithoutMap passes are sortInfo and the
        // cache file updated; with no snapshot nothing local changes.
        return Observable.just(true)
                .map { GsonUtil.gson.toJson(sortMap) }
                .map { sortStr = it; JsonObject().apply { addProperty("info", it) } }
                .flatMap { API.ACTION.postFamilySortInfo(it) }
                .handleAnyResponseWithoutMap()
            .doOnNext { familyInfo.value?.sortInfo = sortStr; familyInfo.postValue(familyInfo.value) }
            .doOnNext { familyInfo.value?.apply { saveToJsonFile(this) } }
            .map { Unit }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Overwrites the same file each call; the caller does not wait for the write and gets no error
     * back.
     */
    private fun saveToJsonFile(info: FamilyInfo) {
        GlobalScope.launch(Dispatchers.IO) {
            File(
                IntelligentApplication.INSTANCE.cacheDir.absolutePath + "/HomeVC.Refresh.json",
            ).writeText(GsonUtil.gson.toJson(info))
        }
    }

    /**
     * Wipes the family, room and equip tables and rebuilds them from this snapshot, so anything
     * not in the response is dropped, in one transaction, so no reader sees the tables half rebuilt.
     * It runs on its own coroutine, so it can finish after the observers below have fired.
     */
    private fun updateDatabase(info: FamilyInfo) {
        GlobalScope.launch(Dispatchers.IO) { BaseObjectBoxService.boxStore.runInTx {
            clearSync()
            RoomManager.clearSync()
            EquipManager.clearSync()
            info.familyList.forEach { family ->
                addSync(family)
                // A room with id 0 is not saved, but its equips still are, with roomId 0; the room
                // name is copied only when the id is positive.
                family.roomList.forEach { room ->
                    if (room.id != 0L) { RoomManager.addSync(room) }
                    room.familyEquipList?.forEach { familyEquip ->
                        val equipInfo = familyEquip.equipInfo
                        equipInfo.roomId = room.id
                        if (room.id > 0) {
                            equipInfo.roomName = room.name
                        }
                        equipInfo.familyId = family.id
                        EquipManager.addSync(equipInfo)
                        // Reuses the status LiveData kept per equip id and posts this response's
                        // status into it.
                        equipInfo.statusLD = EquipStatusManager.getLD(equipInfo.id)
                            .apply { EquipStatusManager.postOnlineStatus(this, equipInfo.id, equipInfo.status) }
                    }
                }
                // Shared equips are not assigned to any room
                family.shareEquipList.forEach { familyEquipInfo ->
                    familyEquipInfo.roomId = -1L
                    familyEquipInfo.familyId = family.id
                    EquipManager.addSync(familyEquipInfo)
                    familyEquipInfo.statusLD = EquipStatusManager.getLD(familyEquipInfo.id)
                        .apply { EquipStatusManager.postOnlineStatus(this, familyEquipInfo.id, familyEquipInfo.status) }
                }
            }
        } }
    }

    private fun updateCurrentFamily(info: FamilyInfo) {
        // If the saved id is not in the list the first family is used; an empty list posts null.
        val familyId = SharedPrefsManager.getInstance(IntelligentApplication.INSTANCE)
            .getLong("CURRENT_FAMILY_ID-${Auth.user.pid}")
        currentFamily.postValue(info.familyList.find { it.id == familyId } ?: info.familyList.firstOrNull())
    }

    /**
     * Writes the key updateCurrentFamily reads, so the choice survives the next refresh.
     */
    fun switchCurrentFamily(family: Family) {
        SharedPrefsManager.getInstance(IntelligentApplication.INSTANCE)
            .setLong("CURRENT_FAMILY_ID-${Auth.user.pid}", family.id)
        currentFamily.postValue(family)
    }

    fun removeEquipFromMemory(equipId: String) {
        // Edits only the snapshot: the database and cache file keep the equip and familyInfo is
        // not reposted. Room equips match on equipId, shared ones on id; the first match is
        // removed and the method returns.
        familyInfo.value?.familyList.orEmpty().forEach { family ->
            family.roomList.forEach { room ->
                val equip = room.familyEquipList.orEmpty().find { it.equipId == equipId } ?: return@forEach
                (room.familyEquipList as? MutableList)?.remove(equip)
                return
            }

            val equip = family.shareEquipList.find { it.id == equipId } ?: return@forEach
            family.shareEquipList.remove(equip)
            return
        }
    }

    /**
     * Database rows, the cache file and the saved family id are left as they are.
     */
    fun clearData() {
        familyInfo.postValue(null)
        currentFamily.postValue(null)
    }
}
