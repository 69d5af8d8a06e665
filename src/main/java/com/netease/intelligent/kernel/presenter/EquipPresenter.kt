/*
 * Gives reactive access to devices and their bind, unbind, update and reset lifecycle. Companion
 * functions load devices for everything, a room or a family; unless forced, they try the in-memory
 * family cache, then disk, then network, and attach a per-device status holder to each device
 * loaded from disk or network. Presenters are cached one per product id through get(productId).
 * Instance operations, and the companion unbind, push an Event into that product's presenter's
 * processor, which subscribers read through flow(). Subscribers only see events emitted after they
 * subscribe.
 */
package com.netease.intelligent.kernel.presenter

import code.solution.widget.dialog.FlyAlertItem
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.api.handleAnyResponseWithoutMap
import com.netease.intelligent.kernel.api.handleItemResponse
import com.netease.intelligent.kernel.api.handleListResponse
import com.netease.intelligent.kernel.config.Action
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.Family
import com.netease.intelligent.kernel.store.equip.EquipManager
import com.netease.intelligent.kernel.store.equip.EquipStatusManager
import com.netease.intelligent.kernel.store.equip.entity.EquipVerifyResponse
import com.netease.intelligent.kernel.store.family.FamilyManager
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

class EquipPresenter private constructor(val productId: Int) {

    /**
     * A change notice published after a successful server call; type is one of the TYPE_ constants
     * below.
     */
    class Event(
        val type: Int,
        val equip: Equip
    ) {
        companion object {
            const val TYPE_BIND = 0
            const val TYPE_UNBIND = 1
            const val TYPE_UPDATE = 2
        }
    }


    companion object {
        /**
         * Synchronized so concurrent callers with the same productId receive one shared instance,
         * and therefore one shared event stream, rather than racing to create two.
         */
        @Synchronized
        operator fun get(productId: Int): EquipPresenter {
            var presenter = equipPresenterMap[productId]
            if (presenter == null) {
                presenter = EquipPresenter(productId)
                equipPresenterMap[productId] = presenter
            }
            return presenter
        }

        /**
         * 获取全部设备，并同步在线状态
         */
        fun getEquip(): Observable<List<Equip>> {
            // For each device, the status holder from getLD(equip.id) receives the device's
            // current status and is then stored on the device. This means any observer of that
            // holder reflects the freshly loaded state.
            return EquipManager.get().handleListResponse()
                .doOnNext {
                    it.forEach { equip ->
                        val currentStatusLD = EquipStatusManager.getLD(equip.id)
                        EquipStatusManager.postOnlineStatus(
                            currentStatusLD,
                            equip.id,
                            equip.status
                        )
                        equip.statusLD = currentStatusLD
                    }
                }
                .subscribeOn(Schedulers.io())
        }

        fun getEquip(equipId: String): Observable<Equip> {
            return EquipManager.get(equipId).handleItemResponse()
                .subscribeOn(Schedulers.io())
        }

        /**
         * 非强制时依次尝试内存、磁盘、网络，取第一个结果
         */
        fun getByRoomId(
            familyId: Long,
            roomId: Long,
            isForce: Boolean = false
        ): Observable<List<Equip>> {
            // A roomId of -1 selects the family's shared device list instead of a room. A roomId
            // matching no room yields an empty list rather than an error.
            val remote = FamilyManager.refreshFamilyById(familyId).map { family ->
                if (roomId == -1L) family.shareEquipList
                else family.roomList.find { it.id == roomId }?.familyEquipList?.map { it.equipInfo }
                    ?: mutableListOf()
            }.doOnNext { equipList ->
                equipList.forEach { equip ->
                    val currentStatusLD = EquipStatusManager.getLD(equip.id)
                    EquipStatusManager.postOnlineStatus(
                        currentStatusLD,
                        equip.id,
                        equip.status
                    )
                    equip.statusLD = currentStatusLD
                }
            }
            if (isForce) {
                return remote.subscribeOn(Schedulers.io())

            } else {
                // Emits nothing when the family, or the requested room, is absent from the cached
                // family info. It still completes, so concat moves on to disk. Devices emitted
                // here get no status holder attached.
                val memory = Observable.create<List<Equip>> {
                    FamilyManager.familyInfo.value?.familyList?.find { it.id == familyId }?.let { f ->
                        if (roomId == -1L) {
                            it.onNext(f.shareEquipList)
                        } else {
                            f.roomList.find { it.id == roomId }?.familyEquipList?.run {
                                it.onNext(map { it.equipInfo })
                            }
                        }
                    }
                    it.onComplete()
                }
                val disk: Observable<List<Equip>> =
                    EquipManager.getDiskByRoomId(familyId, roomId).doOnNext { equipList ->
                        equipList.forEach { equip ->
                            val currentStatusLD = EquipStatusManager.getLD(equip.id)
                            EquipStatusManager.postOnlineStatus(
                                currentStatusLD,
                                equip.id,
                                equip.status
                            )
                            equip.statusLD = currentStatusLD
                        }
                    }
                // concat subscribes to memory, then disk, then remote, one after another.
                // firstElement stops at the first list emitted. For example, if the cached room
                // exists but has an empty device list, memory emits that empty list and neither
                // disk nor network is queried.
                return Observable.concat<List<Equip>>(
                    memory,
                    disk,
                    remote
                ).firstElement().toObservable().subscribeOn(Schedulers.io())
            }


        }

        /**
         * Same memory, disk, network fallback as getByRoomId, but covers every room of the family
         * and leaves out the shared list.
         */
        fun getByFamilyId(familyId: Long, isForce: Boolean = false): Observable<List<Equip>> {
            val remote: Observable<List<Equip>> =
                FamilyManager.refreshFamilyById(familyId).map<List<Equip>> { family ->
                    getAllEquipsFromFamily(family)
                }.doOnNext { equipList ->
                    equipList.forEach { equip ->
                        val currentStatusLD = EquipStatusManager.getLD(equip.id)
                        EquipStatusManager.postOnlineStatus(
                            currentStatusLD,
                            equip.id,
                            equip.status
                        )
                        equip.statusLD = currentStatusLD
                    }
                }

            if (isForce) {
                return remote.subscribeOn(Schedulers.io())
            } else {
                val memory = Observable.create<List<Equip>> {
                    FamilyManager.familyInfo.value?.familyList?.find { it.id == familyId }?.let { f ->
                        it.onNext(
                            getAllEquipsFromFamily(f)
                        )
                    }
                    it.onComplete()
                }
                // Devices with roomId -1 are dropped so disk results match getAllEquipsFromFamily,
                // which only collects devices listed under rooms.
                val disk: Observable<List<Equip>> =
                    EquipManager.getDiskByFamilyId(familyId)
                        .map<List<Equip>> { equipList -> equipList.filter { it.roomId != -1L } }
                        .doOnNext { equipList ->
                        equipList.forEach { equip ->
                            val currentStatusLD = EquipStatusManager.getLD(equip.id)
                            EquipStatusManager.postOnlineStatus(
                                currentStatusLD,
                                equip.id,
                                equip.status
                            )
                            equip.statusLD = currentStatusLD
                        }
                    }
                return Observable.concat<List<Equip>>(
                    memory,
                    disk,
                    remote
                ).firstElement().toObservable().subscribeOn(Schedulers.io())
            }


        }

        fun getUnbindAlertInfo(equipId: String): Observable<FlyAlertItem?> {
            return RetrofitUtil.createService(Action::class.java)
                .getUnbindAlertInfo(equipId).subscribeOn(Schedulers.io()).handleAnyResponse()
        }

        /**
         * Removes the device from the in-memory family data on the raw unbind response, before it
         * is handled. It then emits TYPE_UNBIND to the presenter for the device's own productId,
         * creating that presenter if needed.
         */
        fun unbind(equip: Equip): Observable<Unit> {
            return EquipManager.unbind(equip).doOnNext {
                FamilyManager.removeEquipFromMemory(equip.id)
            }.handleAnyResponseWithoutMap()
                .doOnNext {
                    // This posts to the processor of the presenter for the equip's productId,
                    // which is read by flow().
                    get(equip.productId).processor.onNext(Event(Event.TYPE_UNBIND, equip))
                }.map { Unit }
        }

        /**
         * Flattens the device lists of all rooms; a room whose list is null contributes nothing.
         * The family's shared list is not included.
         */
        private fun getAllEquipsFromFamily(family: Family): MutableList<Equip> {
            val disk: MutableList<Equip> = mutableListOf()
            family.roomList.forEach {
                disk.addAll(
                    it.familyEquipList?.map { family ->
                        family.equipInfo
                    } ?: emptyList()
                )
            }
            return disk
        }

        private val mProcessor: FlowableProcessor<Event> =
            PublishProcessor.create<Event>().toSerialized()

        private val equipPresenterMap = hashMapOf<Int, EquipPresenter>()
    }

    /**
     * Serialized so emissions from different io threads reach subscribers one at a time. Being a
     * publish processor, it replays nothing to late subscribers.
     */
    private val processor: FlowableProcessor<Event> =
        PublishProcessor.create<Event>().toSerialized()

    /**
     * share() lets multiple subscribers attach to a single upstream subscription of this
     * presenter's processor.
     */
    fun flow(): Flowable<Event> {
        return processor.share()
    }

    @Deprecated("已弃用，相关操作已合并到bind方法中，交由后端进行判断")
    fun verify(
        bluetoothMacAddr: String? = null,
        wifiMacAddr: String? = null,
        sn: String? = null
    ): Observable<EquipVerifyResponse> {
        // Looks up the product to get its type, then sends it with whichever identifiers were
        // supplied.
        return ProductPresenter.getProductById(productId).subscribeOn(Schedulers.newThread())
            .flatMap {
                EquipManager.verify(productId, it.type, bluetoothMacAddr, wifiMacAddr, sn)
            }.handleAnyResponseWithoutMap()
            .map {
                // A missing result becomes EquipVerifyResponse(false, null, false) instead of an
                // error.
                it.result ?: EquipVerifyResponse(false, null, false)
            }
    }

    fun bindEquip(equip: Equip): Observable<Equip> {
        // A productId of 0 is treated as unset and filled from this presenter before the add
        // request is sent.
        if (equip.productId == 0) {
            equip.productId = productId
        }
        return Observable.just(equip).subscribeOn(Schedulers.io()).flatMap {
            EquipManager.add(it)
        }.handleItemResponse().doOnNext {
            // The event carries the device as passed in, not the item returned by the server.
            processor.onNext(Event(Event.TYPE_BIND, equip))
        }
    }

    fun unbind(equipId: String): Observable<Unit> {
        // The fetched device is passed to this presenter's unbind(Equip), so the event goes to
        // this presenter's processor, whatever the device's own productId is.
        return EquipManager.get(equipId).handleItemResponse().flatMap {
            unbind(it)
        }
    }

    fun unbind(equip: Equip): Observable<Unit> {
        return EquipManager.unbind(equip).doOnNext {
            FamilyManager.removeEquipFromMemory(equip.id)
        }.handleAnyResponseWithoutMap()
            .doOnNext {
                processor.onNext(Event(Event.TYPE_UNBIND, equip))
            }.map { Unit }
    }

    fun getEquipList(): Observable<List<Equip>> {
        return EquipManager.getByProductId(productId).subscribeOn(Schedulers.io())
            .handleListResponse()
    }

    fun getEquip(id: String): Observable<Equip> {
        return EquipManager.get(id).subscribeOn(Schedulers.io()).handleItemResponse()
    }

    /**
     * Keeps only devices in the given family and emits the first one. If none match, nothing is
     * emitted and the stream simply completes.
     */
    fun getFirstEquip(familyId: Long): Observable<Equip> {
        return getEquipList().map {
            it.filter {
                it.familyId == familyId
            }
        }.filter {
            it.isNotEmpty()
        }.map {
            it.first()
        }
    }

    fun updateEquip(equip: Equip): Observable<Equip> {
        return EquipManager.update(equip).handleItemResponse()
            .doOnNext {
                // Unlike bindEquip, the update event carries the device returned by the call, not
                // the argument.
                processor.onNext(Event(Event.TYPE_UPDATE, it))
            }
    }

    fun updateEquipLocal(equip: Equip): Observable<Equip> {
        return EquipManager.updateLocal(equip).handleItemResponse()
            .doOnNext {
                processor.onNext(Event(Event.TYPE_UPDATE, it))
            }
    }

    fun resetEquip(equip: Equip): Observable<Unit> {
        return EquipManager.reset(equip)
            .handleAnyResponseWithoutMap()
            .doOnNext {
                // A reset is announced to subscribers as TYPE_UNBIND, so flow() consumers handle
                // it the same way as an unbind.
                processor.onNext(Event(Event.TYPE_UNBIND, equip))
            }.map { Unit }
    }
}
