/*
 * Declares the calls for reading and removing EquipData records. Each call returns an Observable
 * of a ResponseWrapper. The paged queries take an offset and a limit, and some of them also take
 * an Order. The count queries return Long totals, so callers can work out how many pages to
 * request.
 */
package com.netease.intelligent.kernel.store.equip

import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.store.database.Order
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.UserProfile

import io.reactivex.Observable

interface IEquipDataService {
    fun getByEquipUserCount(equipUserId: String, equipType: String): Observable<ResponseWrapper<Long>>

    fun getByEquipUserIdAndEquipType(
        equipUserId: String, equipType: String, offset: Long, limit: Long, order: Order
    ): Observable<ResponseWrapper<ListResponse<EquipData>>>

    fun getByUserProfileCount(uuid: String, equipType: String): Observable<ResponseWrapper<Long>>

    /**
     * Unlike the other paged queries, this one takes no equipType and no Order.
     */
    fun getByUserProfileId(
        uuid: String, offset: Long, limit: Long
    ): Observable<ResponseWrapper<ListResponse<EquipData>>>

    fun getByUserProfileIdAndEquipType(
        uuid: String, equipType: String, offset: Long, limit: Long, order: Order
    ): Observable<ResponseWrapper<ListResponse<EquipData>>>

    fun getUnSync(): Observable<ResponseWrapper<ListResponse<EquipData>>>

    /**
     * The remove calls are keyed by whole entity objects rather than by ids, and they return a
     * wrapped Unit.
     */
    fun removeByEquipUser(equipUser: EquipUser): Observable<ResponseWrapper<Unit>>

    fun removeByUserProfile(userProfile: UserProfile): Observable<ResponseWrapper<Unit>>
}
