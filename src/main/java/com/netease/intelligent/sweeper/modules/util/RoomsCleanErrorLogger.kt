/*
 * Error consumer that reports each Throwable through the static L.exception call.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.util.L

import io.reactivex.functions.Consumer

object RoomsCleanErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        L.exception(e)
    }
}
