/*
 * Error handler for user selection that hands each throwable to L.exception.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.base.util.L

internal class SelectUserLoggingErrorHandler : (Throwable) -> Unit {
    override fun invoke(err: Throwable) {
        L.exception(err)
    }
}
