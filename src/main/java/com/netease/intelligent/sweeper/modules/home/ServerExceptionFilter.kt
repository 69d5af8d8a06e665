/*
 * Predicate over ServerException whose invoke returns true for every exception it is given.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.model.ServerException

object ServerExceptionFilter : (ServerException) -> Boolean {

    override fun invoke(p1: ServerException): Boolean {
        return true
    }
}
