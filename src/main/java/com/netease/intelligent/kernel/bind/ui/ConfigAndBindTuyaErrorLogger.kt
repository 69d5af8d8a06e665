/*
 * Sends any throwable passed in to L.exception and returns its result.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L

internal object ConfigAndBindTuyaErrorLogger : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) = L.exception(p1)
}
