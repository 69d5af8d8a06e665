/*
 * Throwable callback that passes each error to the injected logger's exception method.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.util.L

class CleanSchemeErrorLogger(private val logger: L) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        logger.exception(p1)
    }
}
