/*
 * flatMap step that turns a CleanSchemeRsp into a single Boolean: true when its list has at least
 * one entry, false when empty.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.sweeper.model.CleanSchemeRsp

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

object SchemeRspToBoolean : Function<CleanSchemeRsp, ObservableSource<out Boolean>> {

    @Throws(Exception::class)
    override fun apply(t: CleanSchemeRsp): ObservableSource<out Boolean> = Observable.just(t.list.isNotEmpty())

}
