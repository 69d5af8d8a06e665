/*
 * Consumer that accepts any result and does nothing with it.
 */
package com.netease.intelligent.sweeper.modules.util

import io.reactivex.functions.Consumer

object SetWorkModeSuccessConsumer : Consumer<Any> {
    override fun accept(any: Any) {
    }
}
