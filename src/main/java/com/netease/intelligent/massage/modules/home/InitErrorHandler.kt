/*
 * Passes each throwable it receives to L.exception; nothing is rethrown or returned.
 */
package com.netease.intelligent.massage.modules.home

import com.netease.intelligent.base.util.L

internal class InitErrorHandler : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        L.exception(throwable)
    }
}
