/*
 * Stream filter that keeps only responses for which isOk() returns true.
 */
package com.netease.intelligent.host.modules.demo

import com.netease.intelligent.base.model.ResponseWrapper
import io.reactivex.functions.Predicate

internal object ResponseOkPredicate : Predicate<ResponseWrapper<Unit>> {
    override fun test(it: ResponseWrapper<Unit>): Boolean {
        return it.isOk()
    }
}
