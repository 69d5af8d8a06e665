/*
 * Callable whose call always throws a RuntimeException, so a stream built around it ends with an
 * error.
 */
package com.netease.intelligent.host.modules.demo

import com.netease.intelligent.base.model.ResponseWrapper
import java.util.concurrent.Callable

internal object FailingResponseCallable : Callable<ResponseWrapper<Unit>> {
    override fun call(): ResponseWrapper<Unit> {
     throw RuntimeException("asfasfd")
    }
}
