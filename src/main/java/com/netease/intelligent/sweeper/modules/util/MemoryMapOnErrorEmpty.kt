/*
 * Replaces any Throwable with a newly constructed default MemoryMap, so downstream code gets an
 * item rather than an error.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.sweeper.model.MemoryMap

import io.reactivex.functions.Function

object MemoryMapOnErrorEmpty : Function<Throwable, MemoryMap> {
    override fun apply(it: Throwable): MemoryMap {
        return MemoryMap()
    }
}
