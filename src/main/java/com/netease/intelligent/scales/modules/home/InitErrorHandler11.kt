/*
 * Error callback for one init step that hands any Throwable to the injected logger.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.base.util.L

class InitErrorHandler11(
    private val logger: L
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        logger.exception(throwable)
    }

}
