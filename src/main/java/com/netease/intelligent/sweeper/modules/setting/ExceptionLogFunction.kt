/*
 * Adapts the logger into a Kotlin function that logs every received throwable.
 */
package com.netease.intelligent.sweeper.modules.setting

import com.netease.intelligent.base.util.L

class ExceptionLogFunction(private val logger: L) : Function1<Throwable, Unit> {
    override fun invoke(p: Throwable) {
        logger.exception(p)
    }
}
