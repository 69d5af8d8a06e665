/*
 * Callable that builds a new ResponseWrapper with no arguments every time it is called.
 */
package com.netease.intelligent.host.modules.demo

import com.netease.intelligent.base.model.ResponseWrapper
import java.util.concurrent.Callable

internal object EmptyResponseCallable : Callable<ResponseWrapper<Unit>> {
    override fun call(): ResponseWrapper<Unit> {
        return ResponseWrapper()
    }
}
