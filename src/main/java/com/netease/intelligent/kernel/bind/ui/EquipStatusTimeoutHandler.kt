/*
 * Maps any Long, such as a timer tick, to an error Flowable carrying TimeoutException, and logs
 * that the status check timed out.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L

import io.reactivex.Flowable
import io.reactivex.functions.Function

import java.util.concurrent.TimeoutException

import org.reactivestreams.Publisher

object EquipStatusTimeoutHandler : Function<Long, Publisher<out String>> {

    override fun apply(it: Long): Publisher<out String> {
        L.debug("WifiBindActivity", "get equipStatus timeout")
        return Flowable.error(TimeoutException())
    }
}
