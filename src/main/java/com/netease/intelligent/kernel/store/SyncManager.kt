/*
 * Coordinates a two-way store sync: it pulls users, then equipment users, then equipment data from
 * the cloud in order, and when that chain ends, whether it succeeds or fails, it pushes queued
 * local changes up. The public lists are shared queues that other code fills; syncToCloud empties
 * the two user queues after starting their updates.
 */
package com.netease.intelligent.kernel.store

import android.annotation.SuppressLint
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.store.equip.EquipDataManager
import com.netease.intelligent.kernel.store.equip.EquipUserManager
import com.netease.intelligent.kernel.store.user.UserManager
import io.reactivex.Observable
import io.reactivex.functions.Consumer

object SyncManager {
    val equipsToSyncToCloud: MutableList<Equip> = mutableListOf()

    val usersToSyncToCloud: MutableList<UserProfile> = mutableListOf()

    val equipUsersToSyncToCloud: MutableList<EquipUser> = mutableListOf()

    val equipDatasToSyncToCloud: MutableList<EquipData> = mutableListOf()

    /**
     * The caller must subscribe; only the equipment data response is emitted, and the earlier
     * responses just trigger the next step.
     */
    @SuppressLint("CheckResult")
    fun sync(): Observable<ResponseWrapper<ListResponse<EquipData>>> =
        UserManager.syncFromCloud()
            .flatMap { EquipUserManager.syncFromCloud() }
            .flatMap { EquipDataManager.syncFromCloud() }
            .doFinally(this::syncToCloud)

    /**
     * Fire-and-forget variant: success is ignored and errors are only logged.
     */
    @SuppressLint("CheckResult")
    fun syncAsync() {
        val observable = UserManager.syncFromCloud()
            .flatMap { EquipUserManager.syncFromCloud() }
            .flatMap { EquipDataManager.syncFromCloud() }
            .doFinally(this::syncToCloud)

        observable.subscribe(
            Consumer {

            },
            Consumer {
                L.exception(it)
            }
        )
    }

    @SuppressLint("CheckResult")
    internal fun syncToCloud() {
        equipUsersToSyncToCloud.forEach {
            EquipUserManager.update(it, false).subscribe()
        }
        // Cleared without waiting for the update results, so an item whose update fails is not
        // requeued here.
        equipUsersToSyncToCloud.clear()

        usersToSyncToCloud.forEach {
            UserManager.update(it, false).subscribe()
        }
        usersToSyncToCloud.clear()

        EquipDataManager.syncToCloud()
    }
}
