/*
 * Hands any throwable it receives to L.exception and returns Unit.
 */
package com.netease.intelligent.massage.modules.home

import com.netease.intelligent.base.util.L

internal class SetControlStateErrorHandler : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        L.exception(throwable)
    }
}
