/*
 * Error callback used during init that hands each Throwable to the injected logger.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.base.util.L

class InitErrorHandler6(
    private val logger: L
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        logger.exception(throwable)
    }

}
