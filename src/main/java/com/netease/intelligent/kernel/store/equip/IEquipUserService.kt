/*
 * Declares the lookups of EquipUser records by equipment uuid and the call that removes them for
 * an Equip. Each call returns an Observable of a ResponseWrapper.
 */
package com.netease.intelligent.kernel.store.equip

import com.netease.intelligent.base.model.ItemResponse
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.EquipUser

import io.reactivex.Observable

interface IEquipUserService {
    fun getByEquipId(
        uuid: String
    ): Observable<ResponseWrapper<ListResponse<EquipUser>>>

    /**
     * The paired-id lookups return an ItemResponse holding one record, while getByEquipId returns
     * a ListResponse.
     */
    fun getByEquipAndEquipUserId(
        uuid: String,
        equipUserId: String
    ): Observable<ResponseWrapper<ItemResponse<EquipUser>>>

    fun getByEquipAndUserProfileId(
        uuid: String,
        userProfileId: String
    ): Observable<ResponseWrapper<ItemResponse<EquipUser>>>

    fun removeByEquip(
        equip: Equip
    ): Observable<ResponseWrapper<Any>>
}
