/*
 * Function-typed error handler that passes every error it receives to the exception method of the
 * L instance given at construction.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L

internal class ForbiddenModeErrorHandler(
        val logger: L
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        logger.exception(e)
    }
}
