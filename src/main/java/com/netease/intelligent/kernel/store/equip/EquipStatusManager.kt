/*
 * Keeps one MutableLiveData of EquipStatus per equipment id and fills it from a one-off
 * quick-status request and from two push streams. Every write is merged on the main thread with
 * copyWith, so the online status from one source and the status list from another can sit in the
 * same value. getLD creates entries on demand, so observers can attach before any data arrives.
 * initListener must be called before push updates are received.
 */
package com.netease.intelligent.kernel.store.equip

import androidx.lifecycle.MutableLiveData

import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.api.handleListResponse
import com.netease.intelligent.kernel.config.Action
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.push.ProductGenericPushSubType
import com.netease.intelligent.kernel.push.ProductStatusChangeMessage
import com.netease.intelligent.kernel.push.Push
import com.netease.intelligent.kernel.push.PushType
import com.netease.intelligent.kernel.store.equip.entity.EquipStatus
import com.netease.intelligent.kernel.store.equip.entity.EquipStatusEnum

import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object EquipStatusManager {
    /**
     * Push subscribers call getLD from new threads while the main thread also calls it, so every
     * access goes through the synchronized block in getLD.
     */
    private val statusLD = mutableMapOf<String, MutableLiveData<EquipStatus>>()

    /**
     * The request runs on the io scheduler, handleListResponse turns the response into a list, and
     * the list is delivered on the main thread. Entries with a null equipId are dropped. The rest
     * go through postStatus, which leaves onlineStatus unchanged.
     */
    fun getEquipStatus() {
        RetrofitUtil.createService(Action::class.java)
            .getEquipQuickStatus()
            .subscribeOn(Schedulers.io())
            .handleListResponse()
            .toFlowable(BackpressureStrategy.BUFFER)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( { list ->
                list.filter { it.equipId != null }.forEach { status ->
                    val liveData = getLD(status.equipId!!)
                    liveData.postStatus(status)
                }
            }, L::exception)
    }

    /**
     * Each call adds another pair of subscriptions, and neither Disposable is stored.
     */
    fun initListener() {
        Push.flowMsgType(PushType.Type_Common.value, ProductGenericPushSubType.Device_Status.value, ProductStatusChangeMessage::class.java)
            .subscribeOn(Schedulers.newThread())
            .subscribe( { message->
                val equipId = message.equipId
                if (equipId != null) {
                    val liveData = getLD(equipId)
                    // Only message.status 1 maps to ON_LINE, and every other value maps to
                    // OFF_LINE, so the UN_ACTIVE and DISABLED branches of postOnlineStatus are not
                    // reached from this path.
                    postOnlineStatus(liveData, equipId, if (message.status == 1) EquipStatusEnum.ON_LINE.status else EquipStatusEnum.OFF_LINE.status)
                }
            }, L::exception)
        // Quick-status pushes carry a full EquipStatus, which is merged the same way as fetched
        // results.
        Push.flowMsgType(PushType.Type_QuickStatus.value, ProductGenericPushSubType.Device_Status.value, EquipStatus::class.java)
            .subscribeOn(Schedulers.newThread())
            .subscribe( { status->
                val equipId = status.equipId
                if (equipId != null) {
                    val liveData = getLD(equipId)
                    liveData.postStatus(status)
                }
            }, L::exception)
    }


    fun getLD(equipId : String): MutableLiveData<EquipStatus> {
        // getOrPut runs under the lock, so two threads asking for the same new id get the same
        // instance.
        return synchronized(statusLD) { statusLD.getOrPut(equipId,{MutableLiveData()}) }
    }

    /**
     * Starts from the current value, or a new EquipStatus if there is none, so onlineStatus set by
     * a push is kept. The merge runs on the main thread, so the push threads can call this and no
     * update is lost to another one's.
     */
    fun MutableLiveData<EquipStatus>.postStatus(status: EquipStatus ){
        AndroidSchedulers.mainThread().scheduleDirect { value =
            (value?:EquipStatus()).copyWith(
            equipId = status.equipId,
            statusList = status.statusList,
            statusText = status.statusText)
        }

    }
    /**
     * The int code is compared with each enum's status in turn, and an unknown code falls back to
     * OFF_LINE. Only equipId and onlineStatus are replaced, so the statusList and statusText from
     * postStatus are kept.
     */
    fun postOnlineStatus(liveData: MutableLiveData<EquipStatus>, equipId: String? = null, onlineStatus: Int) {
        AndroidSchedulers.mainThread().scheduleDirect { liveData.value =
            (liveData.value?:EquipStatus()).copyWith(
                equipId = equipId,
                onlineStatus =
                if (onlineStatus == EquipStatusEnum.OFF_LINE.status) {
                    EquipStatusEnum.OFF_LINE
                } else if (onlineStatus == EquipStatusEnum.ON_LINE.status) {
                    EquipStatusEnum.ON_LINE
                } else if (onlineStatus == EquipStatusEnum.UN_ACTIVE.status) {
                    EquipStatusEnum.UN_ACTIVE
                } else if (onlineStatus == EquipStatusEnum.DISABLED.status) {
                    EquipStatusEnum.DISABLED
                } else EquipStatusEnum.OFF_LINE
            )
        }
    }



}
