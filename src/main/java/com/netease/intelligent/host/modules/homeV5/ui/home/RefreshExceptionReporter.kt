/*
 * Because it is a function type, it can be passed as an Rx onError lambda. The logger defaults to
 * L.
 */
package com.netease.intelligent.host.modules.homeV5.ui.home

import com.netease.intelligent.base.util.L

/**
 * Forwards errors to [L.exception].
 */
internal class RefreshExceptionReporter(private val logger: L = L) : (Throwable) -> Unit {
    override operator fun invoke(p1: Throwable) {
        logger.exception(p1)
    }
}
