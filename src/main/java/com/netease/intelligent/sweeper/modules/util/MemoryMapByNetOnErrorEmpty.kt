/*
 * Error fallback mapping any Throwable to a new default MemoryMap, letting the stream emit a value
 * in place of the error.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.sweeper.model.MemoryMap

import io.reactivex.functions.Function

object MemoryMapByNetOnErrorEmpty : Function<Throwable, MemoryMap> {
    override fun apply(it: Throwable): MemoryMap {
        return MemoryMap()
    }
}
