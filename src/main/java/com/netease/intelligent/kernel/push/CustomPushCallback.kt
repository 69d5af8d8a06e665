/*
 * Takes each raw push string from the proxy library, logs it and wraps it in CustomPushEvent, then
 * forwards only event-type messages into Push.processor for subscribers.
 */
package com.netease.intelligent.kernel.push

import com.netease.intelligent.base.util.L
import com.yy.httpproxy.subscribe.PushCallback

class CustomPushCallback : PushCallback {
    override fun onPush(data: String) {
        L.debug("CustomPushCallback", data)
        val pushEvent = CustomPushEvent(data)

        //当前只有事件流推送
        if (pushEvent.isEventPush) {
            Push.processor.onNext(pushEvent.pushGenericMessage)
        }
    }

}
