/*
 * Wraps a Kotlin lambda as an RxJava Consumer, forwarding each accepted item.
 */
package com.netease.intelligent.sweeper.modules.setting

import io.reactivex.functions.Consumer

class FunctionConsumer(val function: (Any) -> Unit) : Consumer<Any> {
    override fun accept(t: Any) {
        function(t)
    }
}
