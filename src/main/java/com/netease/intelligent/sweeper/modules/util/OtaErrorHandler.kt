/*
 * Error callback for the focused-equip stream in SweeperOtaUtil that logs each Throwable through
 * the given logger.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.util.L

class OtaErrorHandler(private val logger: L) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        logger.exception(it)
    }
}
