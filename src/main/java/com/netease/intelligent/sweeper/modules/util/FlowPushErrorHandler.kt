/*
 * Error callback for push flows that logs each Throwable through the logger it is given.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.util.L

class FlowPushErrorHandler(private val logger: L) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        logger.exception(it)
    }
}
