/*
 * Error callback that passes each Throwable to the supplied logger's exception method.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.base.util.L

class EntryErrorLogger(private val logger: L) : (Throwable) -> Unit {

    override fun invoke(e: Throwable) {
        logger.exception(e)
    }

}
