/*
 * Supplies a Flowable that emits the single value true, in the Callable shape that deferred
 * Flowable creation takes.
 */
package com.netease.intelligent.kernel.bind.ui

import io.reactivex.Flowable

import java.util.concurrent.Callable

import org.reactivestreams.Publisher

object MideaBindFlowableCallable : Callable<Publisher<out Boolean>> {

    override fun call(): Publisher<out Boolean> = Flowable.just(true)
}
