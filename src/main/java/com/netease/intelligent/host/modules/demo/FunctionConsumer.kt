/*
 * Wraps a Kotlin function as an RxJava Consumer so it can receive emitted values.
 */
package com.netease.intelligent.host.modules.demo

import io.reactivex.functions.Consumer

class FunctionConsumer constructor(private val function: (Any) -> Any) : Consumer<Any> {

    override fun accept(profileInfo: Any) {
        // The function's result is ignored, because accept returns nothing.
        function.invoke(profileInfo)
    }
}
