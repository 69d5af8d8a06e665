/*
 * Filter that passes a MemoryMap only when its id is nonzero and its url is non-null and
 * non-empty.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.sweeper.model.MemoryMap

import io.reactivex.functions.Predicate

object MemoryMapValidityFilter : Predicate<MemoryMap> {
    override fun test(it: MemoryMap): Boolean {
        val mapId = it.mapId
        val mapUrl = it.mapUrl
        return mapId != 0L && mapUrl != null && mapUrl.isNotEmpty()
    }
}
