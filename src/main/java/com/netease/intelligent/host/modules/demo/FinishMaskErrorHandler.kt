/*
 * Wraps an L instance as a (Throwable) -> Unit, so an Rx error callback can log through its
 * exception method.
 */
package com.netease.intelligent.host.modules.demo

import com.netease.intelligent.base.util.L

// Bound reference to L::exception
internal class FinishMaskErrorHandler(private val receiver: L) : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        receiver.exception(throwable)
    }
}
