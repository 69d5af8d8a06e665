package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.model.MemoryMap
import com.netease.intelligent.sweeper.model.ModeControlTypeEnum
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import io.reactivex.functions.Consumer

internal class MemoryMapForbiddenSuccess(
        val callback: HomeActivityOnHandleCallback,
        val mcte: ModeControlTypeEnum
) : Consumer<Any> {

    /**
     * Once the memory map loads, the map is set to Normal mode and the forbidden panel opens on it.
     */
    override fun accept(o: Any?) {
        callback.homeActivity.mMapController.setMode(MapMode.Normal)
        ForbiddenModeMapConsumer(callback.homeActivity, mcte).accept(o as MemoryMap?)
    }
}
