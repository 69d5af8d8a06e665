/*
 * Opens room mode on the activity after the memory map load emits, without reading the emitted
 * map.
 */
package com.netease.intelligent.sweeper.modules.home

import io.reactivex.functions.Consumer

internal class MemoryMapRoomSuccess(
        val callback: HomeActivityOnHandleCallback
) : Consumer<Any> {

    override fun accept(o: Any?) {
        callback.homeActivity.gotoRoomMode()
    }
}
