/*
 * RxJava flatMap step that makes sure mapId is the current map before the chain continues, passing
 * the incoming MemoryMaps downstream unchanged.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.sweeper.model.MemoryMaps

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class CurrentMapEnsurer constructor(private val mapId : Long) : Function<MemoryMaps, ObservableSource<out MemoryMaps>> {
    override fun apply(memoryMaps : MemoryMaps) : ObservableSource<out MemoryMaps> {
        return if (memoryMaps.currentMapId != mapId) {
            // On a mismatch it switches maps first, then swaps the response for the original
            // MemoryMaps, whose currentMapId this code does not update.
            SweeperManager.get()
                    .setCurrentMap(mapId)
                    .map(CurrentMapResultMapper(memoryMaps))
        } else {
            Observable.just(memoryMaps)
        }
    }
}
