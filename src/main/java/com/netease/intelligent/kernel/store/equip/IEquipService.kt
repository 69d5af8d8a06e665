/*
 * Declares the lookup of Equip records by an integer product id, answered as an Observable of a
 * wrapped list.
 */
package com.netease.intelligent.kernel.store.equip

import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.store.entry.Equip

import io.reactivex.Observable

interface IEquipService {
    fun getByProductId(
        productId: Int
    ): Observable<ResponseWrapper<ListResponse<Equip>>>
}
