/*
 * Error callback that hands each Throwable it receives to the supplied logger's exception method.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.base.util.L

class ScheduleCheckErrorLogger(private val logger: L) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        logger.exception(e)
    }

}
