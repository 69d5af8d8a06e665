/*
 * Single shared error consumer for starting zone cleaning; it passes each error to L.exception.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L
import io.reactivex.functions.Consumer

internal object StartZoneError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        L.exception(e)
    }
}
