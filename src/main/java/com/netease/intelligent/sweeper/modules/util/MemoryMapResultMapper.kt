/*
 * Ignores the emitted SweeperPushMap and returns the stored add-memory-map response, so a chain
 * that waits for a map push still ends with that response.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.sweeper.model.SweeperPushMap

import io.reactivex.functions.Function

class MemoryMapResultMapper constructor(private val addMemoryMapResponse : ResponseWrapper<Any>) : Function<SweeperPushMap, ResponseWrapper<Any>> {

    override fun apply(it : SweeperPushMap) : ResponseWrapper<Any> {
        return addMemoryMapResponse
    }

}
