/*
 * Stores Room records in ObjectBox, keyed by id, with a pass-through defaultFilter and empty add
 * and update hooks. Rooms are grouped by familyId. getByFamilyId returns the matches wrapped in
 * ListResponse and ResponseWrapper inside an Observable. getByFamilyIdSync runs the same query
 * directly and returns the bare list.
 */
package com.netease.intelligent.kernel.store.family

import com.netease.intelligent.kernel.store.database.equal
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.RxUtils
import com.netease.intelligent.kernel.store.database.BaseObjectBoxService
import com.netease.intelligent.kernel.store.entry.Room
import com.netease.intelligent.kernel.store.entry.Room_
import io.objectbox.Box
import io.objectbox.Property
import io.objectbox.query.QueryBuilder
import io.reactivex.Observable

object RoomService : BaseObjectBoxService<Room>() {

    override fun getBox(): Box<Room> = store.boxFor(Room::class.java)

    override fun getUuidFiled(): Property<Room> = Room_.id

    override fun beforeAdd(item: Room) {
    }

    override fun beforeUpdate(item: Room) {
    }

    /**
     * Deletes every Room whose key matches; with no match the box is left unchanged.
     */
    override fun remove(uuid: String): Observable<ResponseWrapper<Unit>> {
        return RxUtils.wrapper {
            val children = defaultFilter(getBox().query())
                .equal(getUuidFiled(), uuid)
                .build()
                .find()

            getBox().remove(children)

            ResponseWrapper()
        }
    }

    override fun defaultFilter(builder: QueryBuilder<Room>): QueryBuilder<Room> {
        return builder
    }

    fun getByFamilyId(familyId: Long): Observable<ResponseWrapper<ListResponse<Room>>> {
        return RxUtils.wrapper {
            // find returns an empty list rather than null when the family has no rooms, so the
            // ListResponse is never built on null.
            val room = defaultFilter(getBox().query())
                .equal(Room_.familyId, familyId)
                .build()
                .find()
            val response = ListResponse<Room>(room)
            ResponseWrapper(response)
        }
    }

    /**
     * Runs the same query as getByFamilyId on the caller's thread with no wrapping, so any
     * exception from the query reaches the caller directly.
     */
    fun getByFamilyIdSync(familyId: Long): List<Room> {
        val room = defaultFilter(getBox().query())
            .equal(Room_.familyId, familyId)
            .build()
            .find()

        return room
    }
}
