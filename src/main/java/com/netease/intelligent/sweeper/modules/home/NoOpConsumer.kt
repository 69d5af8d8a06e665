/*
 * Shared consumer that accepts any value, null included, and ignores it.
 */
package com.netease.intelligent.sweeper.modules.home

import io.reactivex.functions.Consumer

object NoOpConsumer : Consumer<Any> {
    override fun accept(t: Any?) {}
}
