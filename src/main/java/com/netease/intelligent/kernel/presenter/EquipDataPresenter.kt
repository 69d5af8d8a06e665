/*
 * Keeps one presenter per product id and turns that id into the product's type through
 * ProductPresenter, then reads and changes EquipDataManager records by user, profile and type.
 * Reads run on the io scheduler and go through the shared response handlers. Paged and
 * single-record reads turn an empty result into NoResponseException. Add and remove push an Event
 * into a processor so that subscribers of flow() hear about changes. Instances come only from the
 * companion's get, because the constructor is private.
 */
package com.netease.intelligent.kernel.presenter

import com.netease.intelligent.base.bluetooth.exception.NoResponseException
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.api.handleAnyResponseWithoutMap
import com.netease.intelligent.kernel.api.handleItemResponse
import com.netease.intelligent.kernel.api.handleListResponse
import com.netease.intelligent.kernel.store.database.Order
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.equip.EquipDataManager
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

class EquipDataPresenter private constructor(val productId: Int) {

    /**
     * Serialized so that onNext calls from add and remove running on different threads reach
     * subscribers one at a time.
     */
    private val mProcessor: FlowableProcessor<Event> = PublishProcessor.create<Event>().toSerialized()

    class Event(
        val type: Int,
        val equipData: EquipData
    ) {
        companion object {
            const val TYPE_ADD_EQUIP_DATA = 0
            const val TYPE_REMOVE_EQUIP_DATA = 1
        }
    }

    /**
     * Callers get a Flowable rather than the processor, so they can listen but not emit; events
     * sent before a subscription are not replayed to it.
     */
    fun flow(): Flowable<Event> {
        return mProcessor.share()
    }

    fun getEquipDataCount(equipUserId: String): Observable<Long> {
        return ProductPresenter.getProductById(productId)
            .flatMap {
                EquipDataManager.getByEquipUserCount(equipUserId, it.type)
            }
            .subscribeOn(Schedulers.io())
            .handleAnyResponse()
    }

    /**
     * Results come newest first. An empty page becomes an error rather than an empty list, so a
     * caller paging past the end receives NoResponseException in onError.
     */
    fun getListEquipData(equipUserId: String, start: Long, pageSize: Long): Observable<List<EquipData>> {
        return ProductPresenter.getProductById(productId)
            .flatMap {
                EquipDataManager.getByEquipUserIdAndEquipType(equipUserId, it.type, start, pageSize, Order.DESC)
            }
            .subscribeOn(Schedulers.io())
            .handleListResponse()
            .doOnNext {
                if (it.isEmpty()) {
                    throw NoResponseException()
                }
            }
    }

    /**
     * Asks for at most one record (start 0, size 1, descending), so the newest one is taken; the
     * empty check must run before first(), which would throw on an empty list.
     */
    fun getLastEquipData(userProfileId: String): Observable<EquipData> {
        return ProductPresenter.getProductById(productId)
            .flatMap {
                EquipDataManager.getByUserProfileIdAndEquipType(userProfileId, it.type, 0L, 1L, Order.DESC)
            }
            .subscribeOn(Schedulers.io())
            .handleListResponse()
            .doOnNext {
                if (it.isEmpty()) {
                    throw NoResponseException()
                }
            }.map {
                it.first()
            }
    }

    /**
     * Long.MAX_VALUE as the page size fetches every record; unlike the paged read, an empty result
     * passes through as an empty list.
     */
    fun getEquipData(equipUserId: String, order: Order = Order.DESC): Observable<List<EquipData>> {
        return ProductPresenter.getProductById(productId)
            .flatMap {
                EquipDataManager.getByEquipUserIdAndEquipType(equipUserId, it.type, 0, Long.MAX_VALUE, order)
            }
            .subscribeOn(Schedulers.io())
            .handleListResponse()
    }

    /**
     * Looks the record up first so the overload below can publish the full entity in its remove
     * event.
     */
    fun removeEquipData(id: String): Observable<EquipData> {
        return EquipDataManager.get(id)
            .subscribeOn(Schedulers.io())
            .handleItemResponse()
            .flatMap {
                removeEquipData(it)
            }
    }

    fun removeEquipData(equipData: EquipData): Observable<EquipData> {
        return EquipDataManager.remove(equipData.id)
            .subscribeOn(Schedulers.io())
            .handleAnyResponseWithoutMap()
            .map {
                equipData
            }.doOnNext {
                mProcessor.onNext(Event(Event.TYPE_REMOVE_EQUIP_DATA, it))
            }
    }

    fun addEquipData(equipData: EquipData, equipUser: EquipUser): Observable<EquipData> {
        return ProductPresenter.getProductById(productId).flatMap {
            EquipDataManager.add(equipData, it.type, equipUser)
        }.handleItemResponse().doOnNext {
            mProcessor.onNext(Event(Event.TYPE_ADD_EQUIP_DATA, it))
        }
    }

    companion object {
        private val equipPresenterMap = hashMapOf<Int, EquipDataPresenter>()
        @Synchronized
        fun get(productId: Int): EquipDataPresenter {
            var presenter = equipPresenterMap[productId]
            if (presenter == null) {
                presenter = EquipDataPresenter(productId)
                equipPresenterMap[productId] = presenter
            }
            return presenter
        }
    }
}
