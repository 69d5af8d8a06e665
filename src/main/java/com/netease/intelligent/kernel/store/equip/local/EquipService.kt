/*
 * Keeps equipment records in an ObjectBox box and serves them through the shared base service,
 * which this object configures with the box and the id property. Before a record is added or
 * updated, its stored key is copied from any existing record with the same id, and its timestamps
 * are set. Every query here starts from the soft-delete filter. Most reads are wrapped by
 * RxUtils.wrapper into an Observable of ResponseWrapper, and one family lookup returns its list
 * directly.
 */
package com.netease.intelligent.kernel.store.equip.local

import com.netease.intelligent.kernel.store.database.equal
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.RxUtils
import com.netease.intelligent.kernel.store.database.BaseObjectBoxService
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.Equip_
import com.netease.intelligent.kernel.store.equip.IEquipService
import io.objectbox.Box
import io.objectbox.Property
import io.objectbox.query.QueryBuilder
import io.reactivex.Observable
import java.util.concurrent.Callable

object EquipService : BaseObjectBoxService<Equip>(), IEquipService {

    override fun getBox(): Box<Equip> = store.boxFor(Equip::class.java)

    /**
     * Equipment is matched by its id, not by the box key rid; remove below filters on this
     * property.
     */
    override fun getUuidFiled(): Property<Equip> = Equip_.id

    override fun beforeAdd(item: Equip) {
        // A copy from the server takes the key of the stored equipment with its id, so it
        // replaces that one instead of adding a second.
        if (item.rid == 0L) getSync(item.id)?.let { item.rid = it.rid }
        val currentTimeMillis = System.currentTimeMillis()
        // Timestamps are only filled when missing, so values that came with the item are kept; an
        // item with createTime 0 gets the current time.
        if (item.updateTime <= 0) {
            item.updateTime = currentTimeMillis
        }
        if (item.createTime <= 0) {
            item.createTime = currentTimeMillis
        }
    }

    override fun beforeUpdate(item: Equip) {
        if (item.rid == 0L) getSync(item.id)?.let { item.rid = it.rid }
        // Unlike beforeAdd, this always overwrites updateTime, even when the item already carries
        // one.
        item.updateTime = System.currentTimeMillis()
    }

    override fun remove(uuid: String): Observable<ResponseWrapper<Unit>> {
        return RxUtils.wrapper(Callable {
            // This deletes the matching rows from the box, but only among rows not marked deleted,
            // so a soft-deleted row with the same id stays.
            getBox().remove(defaultFilter(getBox().query())
                    .equal(getUuidFiled(), uuid)
                    .build()
                    .find())
            ResponseWrapper<Unit>()
        })
    }

    // Excludes soft-deleted equipment.
    override fun defaultFilter(builder: QueryBuilder<Equip>): QueryBuilder<Equip> {
        return builder.equal(Equip_.isDeleted, false)
    }

    override fun getByProductId(productId: Int): Observable<ResponseWrapper<ListResponse<Equip>>> {
        return RxUtils.wrapper(Callable {
            // The Int productId is widened to Long before it is compared with the stored property.
            ResponseWrapper(ListResponse(defaultFilter(getBox().query()).equal(Equip_.productId, productId.toLong()).build().find()))
        })
    }

    fun getByFamilyId(familyId: Long): Observable<ResponseWrapper<ListResponse<Equip>>> {
        return RxUtils.wrapper(Callable {
            ResponseWrapper(ListResponse(defaultFilter(getBox().query()).equal(Equip_.familyId, familyId).build().find()))
        })
    }

    /**
     * Same query as getByFamilyId, but it runs when called and returns the list without wrapping.
     */
    fun getByFamilyIdSync(familyId: Long): List<Equip> {
        return defaultFilter(getBox().query()).equal(Equip_.familyId, familyId).build().find()
    }

    /**
     * A record must match both the family and the room.
     */
    fun getByRoomId(familyId: Long, roomId: Long): Observable<ResponseWrapper<ListResponse<Equip>>> {
        return RxUtils.wrapper(Callable {
            ResponseWrapper(ListResponse(defaultFilter(getBox().query())
                    .equal(Equip_.familyId, familyId)
                    .equal(Equip_.roomId, roomId)
                    .build().find()))
        })
    }
}
