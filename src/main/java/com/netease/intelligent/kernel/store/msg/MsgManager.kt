/*
 * Holds unread counts as LiveData and refreshes the share and invite counts from the server on the
 * io scheduler. Values go out through postValue because they arrive off the main thread, and a
 * failure is only logged, leaving the last value in place.
 */
package com.netease.intelligent.kernel.store.msg

import androidx.lifecycle.MutableLiveData
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.network.API
import io.reactivex.schedulers.Schedulers

/**
 * Unread message counts: all (from the family info), equipment shares and family invites.
 */
object MsgManager {
    val unreadCnt = MutableLiveData<Int>()
    val unreadShareCnt = MutableLiveData<Int>()
    val unreadInviteCnt = MutableLiveData<Int>()

    fun getUnreadShareCnt() {
        API.ACTION.unreadShareCnt().subscribeOn(Schedulers.io()).handleAnyResponse()
            .subscribe({ unreadShareCnt.postValue(it) }, L::exception)
    }

    fun getUnreadInviteCnt() {
        API.ACTION.unreadInviteCnt().subscribeOn(Schedulers.io()).handleAnyResponse()
            .subscribe({ unreadInviteCnt.postValue(it) }, L::exception)
    }
}
