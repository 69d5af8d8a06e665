package com.netease.intelligent.kernel.bind.ui

import io.reactivex.Flowable
import io.reactivex.functions.Function

import org.reactivestreams.Publisher

/**
 * Builds the error handler in the shape retryWhen takes by pairing each error with an attempt
 * number from 1 to retryTimes through EquipStatusRetryCounter.
 */
class EquipStatusRetryHandler(private val retryTimes: Int) : Function<Flowable<Throwable>, Publisher<*>> {

    override fun apply(flowable: Flowable<Throwable>): Publisher<*> =
            flowable.zipWith(Flowable.range(1, retryTimes), EquipStatusRetryCounter)
}
