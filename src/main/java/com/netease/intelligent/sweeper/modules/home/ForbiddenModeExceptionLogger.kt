/*
 * Function-typed error callback that only logs the throwable and gives no UI feedback.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L

internal class ForbiddenModeExceptionLogger : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        L.exception(p1)
    }
}
