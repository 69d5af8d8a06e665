/*
 * Base RxJava Observer with empty onComplete and onSubscribe, so subclasses implement only onNext
 * and onError.
 */
package com.netease.intelligent.base.util

import code.solution.base.CustomContext
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class MyObserver<T>(private var context: CustomContext?) : Observer<T> {

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
    }

    abstract override fun onNext(t: T & Any)

    abstract override fun onError(e: Throwable)
}
