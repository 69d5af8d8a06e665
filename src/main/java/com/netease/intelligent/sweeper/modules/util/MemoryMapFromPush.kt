/*
 * Converts a pushed map message into a MemoryMap using its id and url, with an empty string for
 * the middle field.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.sweeper.model.MemoryMap
import com.netease.intelligent.sweeper.model.SweeperPushMap

import io.reactivex.functions.Function

object MemoryMapFromPush : Function<SweeperPushMap, MemoryMap> {
    override fun apply(it: SweeperPushMap): MemoryMap {
        // The !! throws NullPointerException when the push carries no map id.
        val mapId = it.mapId!!
        val mapUrl = it.mapUrl
        return MemoryMap(mapId, "", mapUrl)
    }
}
