/*
 * Provides ObjectBox storage for Family records. getBox supplies the box, getUuidFiled names the
 * id property used as the key, and defaultFilter is applied to every query built here; it
 * currently returns the builder unchanged. remove and getByFamilyId each run their query inside
 * RxUtils.wrapper and return the outcome as an Observable of ResponseWrapper.
 */
package com.netease.intelligent.kernel.store.family

import com.netease.intelligent.kernel.store.database.equal
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.RxUtils
import com.netease.intelligent.kernel.store.database.BaseObjectBoxService
import com.netease.intelligent.kernel.store.entry.Family
import com.netease.intelligent.kernel.store.entry.Family_
import io.objectbox.Box
import io.objectbox.Property
import io.objectbox.query.QueryBuilder
import io.reactivex.Observable

object FamilyService : BaseObjectBoxService<Family>() {

    override fun getBox(): Box<Family> = store.boxFor(Family::class.java)

    override fun getUuidFiled(): Property<Family> = Family_.id

    /**
     * Neither hook changes anything, so a Family is stored exactly as given.
     */
    override fun beforeAdd(item: Family) {

    }

    override fun beforeUpdate(item: Family) {
    }

    override fun remove(uuid: String): Observable<ResponseWrapper<Unit>> {
        return RxUtils.wrapper {
            // Collects every Family that matches the key, so all records sharing that key are
            // removed together; with no match the list is empty and nothing is removed.
            val children = defaultFilter(getBox().query())
                .equal(getUuidFiled(), uuid)
                .build()
                .find()

            getBox().remove(children)

            ResponseWrapper()
        }
    }

    override fun defaultFilter(builder: QueryBuilder<Family>): QueryBuilder<Family> {
        return builder
    }

    fun getByFamilyId(familyId: Long): Observable<ResponseWrapper<Family>> {
        return RxUtils.wrapper {
            val family = defaultFilter(getBox().query())
                .equal(Family_.id, familyId)
                .build()
                .findFirst()
            // findFirst returns null when no Family has this id, so callers must accept a null
            // payload.
            ResponseWrapper<Family>(0, null, family)
        }
    }
}
