/*
 * Waits 500 ms before each retry, ignoring the attempt count; retryWhen resubscribes when this
 * timer ticks.
 */
package com.netease.intelligent.kernel.bind.ui

import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

//延时500ms
internal object SetupWifiRetryDelay : Function<Int, Publisher<out Long>> {
    override fun apply(retryCount: Int): Publisher<out Long> = Flowable.timer(500, TimeUnit.MILLISECONDS)
}
