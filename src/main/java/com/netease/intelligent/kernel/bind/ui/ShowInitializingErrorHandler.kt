/*
 * Logs any throwable it receives through L.exception and does nothing else.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L

internal class ShowInitializingErrorHandler :(Throwable) -> Unit {
    override fun invoke(error : Throwable) {
        L.exception(error)
    }

}
