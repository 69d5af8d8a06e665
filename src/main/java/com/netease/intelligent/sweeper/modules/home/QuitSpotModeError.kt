/*
 * Single shared error consumer for quitting spot mode; it passes each error to L.exception.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L
import io.reactivex.functions.Consumer

internal object QuitSpotModeError : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        L.exception(e)
    }
}
