/*
 * Error callback for the add-user flow that hands any Throwable to the injected logger.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.base.util.L

class AddUserErrorHandler(
    private val logger: L
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        logger.exception(throwable)
    }

}
