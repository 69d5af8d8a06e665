/*
 * Callable that returns a new ResponseWrapper built with -1 as its only argument on each call.
 */
package com.netease.intelligent.host.modules.demo

import com.netease.intelligent.base.model.ResponseWrapper
import java.util.concurrent.Callable

internal object ErrorCodeResponseCallable : Callable<ResponseWrapper<Unit>> {
    override fun call(): ResponseWrapper<Unit> {
        return ResponseWrapper(-1)
    }
}
