/*
 * Shared singleton error callback for RxJava subscriptions that only logs the throwable through
 * L.exception.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.util.L

import io.reactivex.functions.Consumer

object ErrorReportLogger : Consumer<Throwable> {
    override fun accept(e : Throwable) {
        L.exception(e)
    }
}
