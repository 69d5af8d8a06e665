/*
 * Consumer that accepts any value and ignores it, with no side effect.
 */
package com.netease.intelligent.sweeper.modules.util

import io.reactivex.functions.Consumer

object RoomsCleanNoOpConsumer : Consumer<Any> {
    override fun accept(o: Any) {
    }
}
