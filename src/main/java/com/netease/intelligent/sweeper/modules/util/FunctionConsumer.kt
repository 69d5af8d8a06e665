/*
 * Adapts a Kotlin function to an RxJava Consumer, calling it on each value and discarding its
 * result.
 */
package com.netease.intelligent.sweeper.modules.util

import io.reactivex.functions.Consumer

class FunctionConsumer(private val function: (Any) -> Any?) : Consumer<Any> {
    override fun accept(o: Any) {
        function(o)
    }
}
