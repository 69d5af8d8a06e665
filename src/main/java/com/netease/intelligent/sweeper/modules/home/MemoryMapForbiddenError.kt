/*
 * Error consumer for the memory map load that comes before forbidden mode; it hands the error to
 * L.exception and switches no mode.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L
import io.reactivex.functions.Consumer

internal class MemoryMapForbiddenError(
        val callback: HomeActivityOnHandleCallback
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        L.exception(e)
    }
}
