/*
 * A function object forwarding each Throwable to the exception method of the L it was given.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L

internal class HomeActivityGetDeviceData25(
    private val receiver: L
) : (Throwable) -> Unit {
    override operator fun invoke(p1: Throwable) =
        receiver.exception(p1)
}
