/*
 * Function that passes each Throwable it receives to the supplied L instance's exception method.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L

class StartFlowDataErrorLogger(private val receiver: L): (Throwable) -> Unit {

    override fun invoke(p1: Throwable) {
        receiver.exception(p1)
    }
}
