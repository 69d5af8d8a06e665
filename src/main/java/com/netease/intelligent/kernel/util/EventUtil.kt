/*
 * Reports page entry or exit events for an equipment to the server. Each request is tagged with
 * this device's push id and subscribed on the IO scheduler.
 */
package com.netease.intelligent.kernel.util

import code.solution.push.PushManager

import com.netease.intelligent.kernel.api.handleAnyResponseWithoutMap
import com.netease.intelligent.kernel.network.API

import io.reactivex.schedulers.Schedulers

object EventUtil {
    const val EVENT_TYPE_ENTRY_PAGE = 1 //进入页面
    const val EVENT_TYPE_EXIT_PAGE = 2 //退出页面

    fun sendEvent(productId: Int, equipId: String, eventType: Int) = PushManager.getPushId().let {
        API.ACTION.sendEvent(it, productId, eventType, equipId).subscribeOn(Schedulers.io()).handleAnyResponseWithoutMap()
    }
}
