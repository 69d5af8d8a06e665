/*
 * Answers true for every ServerException, without looking at its code or content.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.model.ServerException

internal object FetchOrderErrorPredicate : ((ServerException) -> Boolean) {
    override fun invoke(error: ServerException): Boolean {
        return true
    }
}
