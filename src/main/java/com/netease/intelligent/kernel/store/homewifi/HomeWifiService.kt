/*
 * Stores HomeWifi records in ObjectBox keyed by id and stamps timestamps before writes. beforeAdd
 * sets updateTime and createTime to the current time only when they are zero or negative, so
 * preset values are kept. beforeUpdate always overwrites updateTime. remove deletes every record
 * that matches the key.
 */
package com.netease.intelligent.kernel.store.homewifi

import com.netease.intelligent.kernel.store.database.equal
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.RxUtils
import com.netease.intelligent.kernel.store.database.BaseObjectBoxService
import com.netease.intelligent.kernel.store.entry.HomeWifi
import com.netease.intelligent.kernel.store.entry.HomeWifi_
import io.objectbox.Box
import io.objectbox.Property
import io.objectbox.query.QueryBuilder
import io.reactivex.Observable

object HomeWifiService : BaseObjectBoxService<HomeWifi>() {

    /**
     * The box is declared nullable here, so remove asserts it non-null with !! before each use.
     */
    override fun getBox(): Box<HomeWifi>? = store.boxFor(HomeWifi::class.java)

    override fun getUuidFiled(): Property<HomeWifi> = HomeWifi_.id

    override fun beforeAdd(item: HomeWifi) {
        val nowTs = System.currentTimeMillis()

        // Example: an item with createTime 0 and updateTime 1000 keeps 1000 as its updateTime, and
        // its createTime becomes the current time.
        if (item.updateTime <= 0) {
            item.updateTime = nowTs
        }

        if (item.createTime <= 0) {
            item.createTime = nowTs
        }
    }

    override fun beforeUpdate(item: HomeWifi) {
        item.updateTime = System.currentTimeMillis()
    }

    override fun remove(uuid: String): Observable<ResponseWrapper<Unit>> {
        return RxUtils.wrapper {
            val children = defaultFilter(getBox()!!.query())
                .equal(getUuidFiled(), uuid)
                .build()
                .find()

            getBox()!!.remove(children)

            ResponseWrapper()
        }
    }

    override fun defaultFilter(builder: QueryBuilder<HomeWifi>): QueryBuilder<HomeWifi> {
        return builder
    }
}
