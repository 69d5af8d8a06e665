/*
 * flatMap step that ignores its input and switches to SweeperManager's ensureCurrentMap for the
 * map id given at construction. The MemoryMaps it produces is passed on downstream.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.modules.util.SweeperManager

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class EntryEnsureCurrentMap(private val mapId: Long) : Function<Any, ObservableSource<out MemoryMaps>> {

    @Throws(Exception::class)
    override fun apply(t: Any): ObservableSource<out MemoryMaps> {
        return SweeperManager.get().ensureCurrentMap(mapId)
    }

}
