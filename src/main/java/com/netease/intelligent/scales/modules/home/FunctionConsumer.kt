/*
 * Adapts a Kotlin function to an RxJava Consumer and discards the function's return value.
 */
package com.netease.intelligent.scales.modules.home

import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val function: (Any?) -> Any?) : Consumer<Any> {
    override fun accept(data: Any?) {
        function(data)
    }
}
