/*
 * Error fallback that replaces any Throwable with a default-constructed MemoryMap, so the stream
 * continues instead of failing.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.sweeper.model.MemoryMap

import io.reactivex.functions.Function

object MemoryMapBlockOnErrorEmpty : Function<Throwable, MemoryMap> {
    override fun apply(it: Throwable): MemoryMap {
        return MemoryMap()
    }
}
