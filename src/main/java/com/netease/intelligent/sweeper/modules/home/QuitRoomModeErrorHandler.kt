/*
 * Function-typed error handler that passes each error to the exception method of the L instance it
 * holds.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L

internal class QuitRoomModeErrorHandler(
        val logger: L
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        logger.exception(e)
    }
}
