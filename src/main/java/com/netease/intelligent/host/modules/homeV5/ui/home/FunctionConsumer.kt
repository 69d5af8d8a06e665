package com.netease.intelligent.host.modules.homeV5.ui.home

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin function to an Rx [Consumer].
 */
internal class FunctionConsumer(private val function: (Any?) -> Unit) : Consumer<Any?> {
    /**
     * Passes each value, including null, unchanged to the wrapped function.
     */
    override fun accept(t: Any?) {
        function(t)
    }
}
