/*
 * Adapts a Kotlin function to an RxJava Consumer, calling it per value.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import io.reactivex.functions.Consumer

class ConsumerWrapper<T>(
    private val function: Function1<T, Unit>
) : Consumer<T> {

    override fun accept(t: T) {
        function(t)
    }
}
