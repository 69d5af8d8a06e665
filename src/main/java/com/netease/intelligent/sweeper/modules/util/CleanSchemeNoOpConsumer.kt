/*
 * RxJava Consumer that accepts any value and does nothing with it.
 */
package com.netease.intelligent.sweeper.modules.util

import io.reactivex.functions.Consumer

object CleanSchemeNoOpConsumer : Consumer<Any> {
    override fun accept(o: Any) {
    }
}
