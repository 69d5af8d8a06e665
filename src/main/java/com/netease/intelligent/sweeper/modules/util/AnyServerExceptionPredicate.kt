/*
 * Predicate over ServerException that accepts every exception, returning true whatever its
 * content.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.model.ServerException

object AnyServerExceptionPredicate : (ServerException) -> Boolean {
    override fun invoke(p1: ServerException): Boolean {
        return true
    }
}
