/*
 * Passes any error to L.exception and takes no other action.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L

internal object NetworkErrorHandler : ((Throwable) -> Unit) {
    override fun invoke(error: Throwable) {
        L.exception(error)
    }
}
