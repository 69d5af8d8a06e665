/*
 * Maps a response to a fresh Observable that emits exactly one new wrapper. It passes -1 with a
 * fixed string when the input reports isOk(), and -2 with another fixed string otherwise.
 */
package com.netease.intelligent.host.modules.demo

import com.netease.intelligent.base.model.ResponseWrapper
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object DemoActivityOnCreate48 :
    Function<ResponseWrapper<Unit>, ObservableSource<ResponseWrapper<Unit>>> {
    override fun apply(it: ResponseWrapper<Unit>): ObservableSource<ResponseWrapper<Unit>> {
        return if (it.isOk()) {
            Observable.just(ResponseWrapper(-1, "adad"))
        } else {
            Observable.just(ResponseWrapper(-2, "adfads"))
        }
    }
}
