/*
 * Predicate passed to handleAnyResponse in OtaInfoConsumer; it returns true for every
 * ServerException.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.model.ServerException

object OtaServerExceptionPredicate : (ServerException) -> Boolean {
    override fun invoke(it: ServerException) = true
}
