package com.netease.intelligent.host.modules.homeV5.ui.home

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin function to an Rx [Consumer].
 */
class SamConsumer(private val function: Function1<Any?, Unit>) : Consumer<Any?> {
    /**
     * Passes each value, including null, unchanged to the wrapped function.
     */
    override fun accept(t: Any?) {
        function(t)
    }
}
