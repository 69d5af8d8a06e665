/*
 * Predicate that accepts every ServerException, returning true whatever the input.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.base.model.ServerException

object SchemeErrorPredicate : (ServerException) -> Boolean {

    override fun invoke(it: ServerException): Boolean = true

}
