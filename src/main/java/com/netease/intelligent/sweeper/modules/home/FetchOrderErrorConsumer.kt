/*
 * Passes any received error to L.exception, with no retry or UI change.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L
import io.reactivex.functions.Consumer

internal object FetchOrderErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        L.exception(e)
    }
}
