/*
 * Accepts a pushed map only when its type equals the given mask and its URL is non-empty; when
 * isCheckMapId is set, its mapId must also be non-null and equal expectedMapId.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.sweeper.model.MapMask
import com.netease.intelligent.sweeper.model.SweeperPushMap

import io.reactivex.functions.Predicate

class MemoryMapPredicate(private val isCheckMapId: Boolean,
                         private val expectedMapId: Long,
                         private val mapMask: MapMask
) : Predicate<SweeperPushMap> {
    override fun test(it: SweeperPushMap): Boolean {
        // The map id only has to match when the caller asks for it
        if (isCheckMapId && (it.mapId == null || it.mapId != expectedMapId)) {
            return false
        }
        return it.mapType == mapMask && !it.mapUrl.isNullOrEmpty()
    }
}
