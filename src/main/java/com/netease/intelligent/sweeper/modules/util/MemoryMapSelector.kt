/*
 * Ignores the incoming MemoryMaps and returns the MemoryMap currently held in the shared Ref, read
 * afresh on each call.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.sweeper.model.MemoryMap
import com.netease.intelligent.sweeper.model.MemoryMaps

import io.reactivex.functions.Function

import kotlin.jvm.internal.Ref

class MemoryMapSelector(private val memoryMap: Ref.ObjectRef<MemoryMap>) : Function<MemoryMaps, MemoryMap> {
    override fun apply(it: MemoryMaps): MemoryMap {
        return memoryMap.element
    }
}
