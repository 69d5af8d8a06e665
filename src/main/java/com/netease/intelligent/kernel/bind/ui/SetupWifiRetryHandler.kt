/*
 * Pairs each error with an attempt number from 1 to 5, lets SetupWifiRetryBiFunction rethrow it or
 * allow it, and delays each allowed retry by 500 ms.
 */
package com.netease.intelligent.kernel.bind.ui

import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

//重试
internal object SetupWifiRetryHandler : Function<Flowable<Throwable>, Publisher<*>> {
    override fun apply(throwable: Flowable<Throwable>): Publisher<*> = throwable.zipWith(
        Flowable.range(1, 5),
        SetupWifiRetryBiFunction
    ).flatMap(SetupWifiRetryDelay)
}
