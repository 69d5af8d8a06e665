/*
 * Fallback for the soft-AP exit: the timer's tick value is ignored, a debug line is logged, and a
 * single true is emitted, so a timeout counts as success.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

/**
 * 等待5秒后的超时函数
 */
internal object ExitSoftTimeoutFunction :
        Function<Long, Publisher<out Boolean>> {
    override fun apply(it: Long): Publisher<out Boolean> {
        L.debug("WifiBindActivity", "exit soft time out")
        return Flowable.just(true)
    }
}
