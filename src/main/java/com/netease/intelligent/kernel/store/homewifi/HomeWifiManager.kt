/*
 * Saves a HomeWifi record keyed by its ssid, choosing between an insert and an update. addOrUpdate
 * looks up stored records with the same ssid through getSync on the io scheduler. It then adds the
 * record or updates the existing one. The chain is subscribed without handlers, so the call
 * returns at once and gives the caller no result.
 */
package com.netease.intelligent.kernel.store.homewifi

import com.netease.intelligent.kernel.store.database.equal
import com.netease.intelligent.kernel.store.database.BaseManager
import com.netease.intelligent.kernel.store.database.Filter
import com.netease.intelligent.kernel.store.entry.HomeWifi
import com.netease.intelligent.kernel.store.entry.HomeWifi_
import io.objectbox.query.QueryBuilder
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object HomeWifiManager : BaseManager<HomeWifi>(HomeWifiService) {
    fun addOrUpdate(homeWifi: HomeWifi) {
        Observable.just(true)
            .subscribeOn(Schedulers.io())
            .map {
                getSync(object : Filter<HomeWifi> {
                    override fun filter(builder: QueryBuilder<HomeWifi>): QueryBuilder<HomeWifi> {
                        return builder.equal(HomeWifi_.ssid, homeWifi.ssid)
                    }
                })
            }
            .flatMap {
                // If several stored records share the ssid, only the first one's ids are reused.
                if (it.isEmpty()) {
                    add(homeWifi)
                } else {
                    // reuse the stored ids so the existing record is updated
                    homeWifi.primaryId = it.first().primaryId
                    homeWifi.id = it.first().id
                    update(homeWifi)
                }
            }
            .subscribe()
    }
}
