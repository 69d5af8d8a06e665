/*
 * Adapts a Kotlin function to an RxJava Consumer by calling it with each received value.
 */
package com.netease.intelligent.massage.modules.home

import io.reactivex.functions.Consumer

internal class FunctionConsumer(
    private val function: Function1<Any, Unit>
) : Consumer<Any> {

    override fun accept(any: Any) {
        function(any)
    }
}
