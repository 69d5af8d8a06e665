/*
 * Turns a timer tick into an error: it logs the timeout and returns a Flowable that fails with
 * AutoConnectSoftApFailException, so a race lost to the timer ends in failure.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.StateListenerService
import com.netease.intelligent.kernel.bind.util.AutoConnectSoftApFailException
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

object SoftApConnectTimeoutError : Function<Long, Publisher<out StateListenerService.NetworkEvent>> {
    override fun apply(t: Long): Publisher<out StateListenerService.NetworkEvent> {
        L.debug("WifiBindActivity", "listen wifi timeout")
        return Flowable.error(AutoConnectSoftApFailException("自动连接设备SoftAp超时，需要用户手动切换"))
    }
}
