/*
 * Base Reactive Streams Subscriber that requests unbounded items on subscribe and ignores
 * completion; subclasses handle items and errors.
 */
package com.netease.intelligent.base.util

import code.solution.base.CustomContext
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

abstract class MySubscriber<T>(private var context: CustomContext) : Subscriber<T> {

    override fun onComplete() {
    }

    override fun onSubscribe(s: Subscription?) {
        s?.request(Long.MAX_VALUE)
    }
}
