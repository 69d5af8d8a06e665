/*
 * Passes any Throwable to L.exception, giving error handlers a function-typed logging callback.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L

object WifiBindExceptionLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        L.exception(throwable)
    }
}
