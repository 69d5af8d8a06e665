/*
 * Keeps an in-memory list of equipment statuses and reports online and offline changes. getData
 * fetches the list from the Action service and replaces the cache, while getEquipStatus serves the
 * cache once a fetch has succeeded and otherwise restarts the listeners through init and fetches
 * again. One listener refetches whenever any product's equipment flow emits type 0 or 1. The other
 * applies device-status pushes to the matching cached entry and emits an Event on the processor
 * that flow exposes.
 */
package com.netease.intelligent.kernel.presenter

import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.api.handleListResponse
import com.netease.intelligent.kernel.config.Action
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.presenter.entry.EquipStatus
import com.netease.intelligent.kernel.push.ProductGenericPushSubType
import com.netease.intelligent.kernel.push.ProductStatusChangeMessage
import com.netease.intelligent.kernel.push.Push
import com.netease.intelligent.kernel.push.PushType
import com.netease.intelligent.kernel.store.equip.entity.EquipStatusEnum

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

object EquipStatusPresenter {
    class Event(val type: Int, val equipStatus: EquipStatus) {
        companion object {
            val TYPE_ONLINE = 0
            val TYPE_OFFLINE = 1
        }
    }

    /**
     * Serialized so that onNext calls from the push thread and from any other caller are delivered
     * one at a time.
     */
    private val mProcessor = PublishProcessor.create<Event>().toSerialized()
    private val mEquipStatusList = ArrayList<EquipStatus>()

    private var mListenProductChangeDisposable: Disposable? = null
    private var mListenPushDisposable: Disposable? = null

    /**
     * Set only after a fetch emits, so a failed request leaves it false and the next call fetches
     * again.
     */
    private var mHaveGetData = false

    fun flow(): Flowable<Event> {
        return mProcessor.share()
    }

    fun getEquipStatus(isForce: Boolean = false): Flowable<List<EquipStatus>> {
        return if (mHaveGetData && !isForce) {
            // Emits the cached list object itself, so later refreshes change what the subscriber
            // holds.
            Flowable.just(mEquipStatusList)
        } else {
            init()
            getData()
        }
    }

    fun getEquipStatus(equipId: String, isForce: Boolean = false): Flowable<EquipStatus> {
        // If no entry has this id, the result completes without emitting anything.
        return getEquipStatus(isForce).flatMap { list ->
            list.firstOrNull { it.id == equipId }?.let {
                Flowable.just(it)
            } ?: Flowable.empty()
        }
    }

    fun init() {
        // The earlier listeners go first, so each change and push is handled once.
        close()
        listenProductChange()
        listenPushEvent()
    }


    /**
     * Only stops the listeners; the cache and the fetched flag stay as they were.
     */
    fun close() {
        mListenProductChangeDisposable?.dispose()
        mListenPushDisposable?.dispose()
    }

    private fun listenProductChange() {
        val getEquipFlowable = ProductPresenter.getProductList().toFlowable(BackpressureStrategy.BUFFER).flatMap {
            Flowable.merge(it.map {
                EquipPresenter[it.id].flow()
            })
        }

        mListenProductChangeDisposable = getEquipFlowable.filter {
            it.type == 0 || it.type == 1
        }.subscribe({
            // The fetched list is used only through the cache update in getData, and errors are
            // logged.
            getData().subscribe({}, L::exception)
        }, {
            L.exception(it)
        })
    }

    private fun listenPushEvent() {
        mListenPushDisposable = Push.flowMsgType(PushType.Type_Common.value, ProductGenericPushSubType.Device_Status.value, ProductStatusChangeMessage::class.java).subscribeOn(Schedulers.newThread()).subscribe({ message ->
            synchronized(mEquipStatusList) {
                mEquipStatusList.firstOrNull { equipStatus ->
                    equipStatus.id == message.equipId
                }
            }?.let {
                // Status 1 means online, and any other value is treated as offline.
                if (message.status == 1) {
                    it.status = EquipStatusEnum.ON_LINE
                    mProcessor.onNext(Event(Event.TYPE_ONLINE, it))
                } else {
                    it.status = EquipStatusEnum.OFF_LINE
                    mProcessor.onNext(Event(Event.TYPE_OFFLINE, it))
                }
            }
        }, {
            L.exception(it)
        })
    }

    fun getData(): Flowable<List<EquipStatus>> {
        return RetrofitUtil.createService(Action::class.java)
            .getEquipStatus().subscribeOn(Schedulers.io())
            .handleListResponse()
            .toFlowable(BackpressureStrategy.BUFFER).doOnNext {
                // The list is cleared and refilled under one lock, so the push lookup sees either
                // the whole old list or the whole new one.
                synchronized(mEquipStatusList) {
                    mEquipStatusList.clear()
                    mEquipStatusList.addAll(it)
                }
            }.doOnNext {
                mHaveGetData = true
            }
    }
}
