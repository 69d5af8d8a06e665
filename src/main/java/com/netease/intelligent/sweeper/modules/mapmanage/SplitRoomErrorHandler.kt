/*
 * Passes every throwable it receives to the given L instance's exception method.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.base.util.L

internal class SplitRoomErrorHandler(private val receiver: L) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        receiver.exception(p1)
    }
}
