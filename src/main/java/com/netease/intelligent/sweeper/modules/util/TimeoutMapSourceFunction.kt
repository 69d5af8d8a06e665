/*
 * Ignores its Long input and returns an Observable that fails at once with a TimeoutException,
 * never emitting any SweeperPushMap.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.sweeper.model.SweeperPushMap

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.util.concurrent.TimeoutException

object TimeoutMapSourceFunction : Function<Long, ObservableSource<out SweeperPushMap>> {
    override fun apply(it: Long): ObservableSource<out SweeperPushMap> {
        return Observable.error(TimeoutException())
    }
}
