/*
 * Single shared error consumer for saving forbidden zones; it passes each error to L.exception,
 * and the panel stays open.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L
import io.reactivex.functions.Consumer

internal object SaveForbidden2NetErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        L.exception(e)
    }
}
