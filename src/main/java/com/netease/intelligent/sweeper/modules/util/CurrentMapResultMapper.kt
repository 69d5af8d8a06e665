/*
 * Drops the response of a setCurrentMap call and re-emits the MemoryMaps captured at construction,
 * so the chain keeps emitting map lists.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.sweeper.model.MemoryMaps

import io.reactivex.functions.Function

class CurrentMapResultMapper constructor(private val memoryMaps : MemoryMaps) : Function<ResponseWrapper<*>, MemoryMaps> {

    override fun apply(it : ResponseWrapper<*>) : MemoryMaps {
        return memoryMaps
    }

}
