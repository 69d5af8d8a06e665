/*
 * A ServerException predicate that returns true for every exception, whatever its content.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.model.ServerException

internal object MemoryMapsErrorFilter : (ServerException) -> Boolean {
    override operator fun invoke(it: ServerException) = true
}
