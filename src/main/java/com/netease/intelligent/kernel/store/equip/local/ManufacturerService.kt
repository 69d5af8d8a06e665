/*
 * Provides ObjectBox storage for Manufacturer entities, with timestamp hooks that set missing
 * times on add and refresh updateTime on update. Queries go through defaultFilter, which adds no
 * condition, so removal by id deletes every row whose id matches, with no cascade to other data.
 */
package com.netease.intelligent.kernel.store.equip.local

import com.netease.intelligent.kernel.store.database.equal
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.RxUtils
import com.netease.intelligent.kernel.store.database.BaseObjectBoxService
import com.netease.intelligent.kernel.store.entry.Manufacturer
import com.netease.intelligent.kernel.store.entry.Manufacturer_
import io.objectbox.Box
import io.objectbox.Property
import io.objectbox.query.QueryBuilder
import io.reactivex.Observable
import java.util.concurrent.Callable

object ManufacturerService : BaseObjectBoxService<Manufacturer>() {

    override fun beforeAdd(item: Manufacturer) {
        val currentTime = System.currentTimeMillis()
        // A zero or negative time counts as unset; an existing positive value is left as it is.
        if (item.updateTime <= 0) {
            item.updateTime = currentTime
        }
        if (item.createTime <= 0) {
            item.createTime = currentTime
        }
    }

    override fun beforeUpdate(item: Manufacturer) {
        // Always overwrites, so every update gets the current time.
        item.updateTime = System.currentTimeMillis()
    }

    override fun remove(uuid: String): Observable<ResponseWrapper<Unit>> {
        return RxUtils.wrapper(Callable {
            // Because defaultFilter adds nothing here, the query matches every stored row with
            // this id.
            val list = getBox()!!.query()
                .let { defaultFilter(it) }
                .equal(getUuidFiled(), uuid)
                .build().find()
            getBox()!!.remove(list)
            ResponseWrapper<Unit>()
        })
    }

    override fun getUuidFiled(): Property<Manufacturer> {
        return Manufacturer_.id
    }

    override fun getBox(): Box<Manufacturer>? {
        return store.boxFor(Manufacturer::class.java)
    }

    override fun defaultFilter(builder: QueryBuilder<Manufacturer>): QueryBuilder<Manufacturer> {
        // The builder is returned unchanged, so there is no soft-delete flag to filter on.
        return builder
    }
}
