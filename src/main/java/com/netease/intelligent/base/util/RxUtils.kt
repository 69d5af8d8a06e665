/*
 * Wraps code into RxJava 2 sources: either a Flowable driven by the caller's emitter, or an
 * Observable that runs a block on the io scheduler and delivers its single result on the Android
 * main thread.
 */
package com.netease.intelligent.base.util

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

object RxUtils {

    fun <T> wrapper(callback: Function<FlowableEmitter<T>, Unit>): Flowable<T> {
        // MISSING applies no backpressure handling, so the callback may emit faster than
        // downstream requests.
        return Flowable.create(FlowableOnSubscribe<T> { e -> callback.apply(e) }, BackpressureStrategy.MISSING)
    }

    fun <T> wrapper(callable: Callable<T>): Observable<T> {
        return Observable.fromCallable(callable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The form the stores call with a bare block: the same as wrapper(Callable).
     */
    fun <T> wrapper(callable: () -> T): Observable<T> = wrapper(Callable(callable))

}
