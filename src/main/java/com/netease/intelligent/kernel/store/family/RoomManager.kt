/*
 * Offers room lookups by family on top of BaseManager, casting localService back to RoomService to
 * reach its family queries.
 */
package com.netease.intelligent.kernel.store.family

import com.netease.intelligent.kernel.api.handleListResponse
import com.netease.intelligent.kernel.store.database.BaseManager
import com.netease.intelligent.kernel.store.entry.Room
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object RoomManager : BaseManager<Room>(RoomService) {
    /**
     * Unwraps the list result and runs the query on the io scheduler.
     */
    fun getByFamilyId(familyId: Long): Observable<List<Room>> {
        return (localService as RoomService).getByFamilyId(familyId).handleListResponse().subscribeOn(Schedulers.io())
    }

    /**
     * Blocks the calling thread until the query finishes.
     */
    fun getByFamilyIdSync(familyId: Long): List<Room> {
        return (localService as RoomService).getByFamilyIdSync(familyId);
    }
}
