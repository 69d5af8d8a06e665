/*
 * Predicate that accepts pushed maps carrying a non-empty map URL, unless they are Memory, Spot or
 * Zone maps.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.model.MapMask
import com.netease.intelligent.sweeper.model.SweeperPushMap

import io.reactivex.functions.Predicate

object MapPushFilter : Predicate<SweeperPushMap> {

    /**
     * The type checks run first, so a Memory map is rejected even when it has a URL.
     */
    override fun test(it: SweeperPushMap): Boolean = when {
        it.mapType == MapMask.Memory -> false
        it.mapType == MapMask.Spot -> false
        it.mapType == MapMask.Zone -> false
        !it.mapUrl.isNullOrEmpty() -> true
        else -> false
    }
}
