/*
 * Replaces each response with a new single-value Observable. Responses where isOk() holds become a
 * wrapper made from -1 and a fixed string, and all others one made from -2.
 */
package com.netease.intelligent.host.modules.demo

import com.netease.intelligent.base.model.ResponseWrapper
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object DemoActivityOnCreate44 : Function<ResponseWrapper<Unit>, ObservableSource<ResponseWrapper<Unit>>> {
    override fun apply(it: ResponseWrapper<Unit>): ObservableSource<ResponseWrapper<Unit>> {
        return if (it.isOk()) {
            Observable.just(ResponseWrapper(-1,"adad"))
        }else{
            Observable.just(ResponseWrapper(-2,"adfads"))
        }
    }
}
