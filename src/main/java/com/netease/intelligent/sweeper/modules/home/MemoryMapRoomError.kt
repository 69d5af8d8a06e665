/*
 * Error consumer for the memory map load before room mode; it passes each error to L.exception and
 * does not enter room mode.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L
import io.reactivex.functions.Consumer

internal class MemoryMapRoomError(
        val callback: HomeActivityOnHandleCallback
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        L.exception(e)
    }
}
