/*
 * A singleton Consumer for subscriptions whose Boolean result needs no handling.
 */
package com.netease.intelligent.host.modules.homeV5.ui.home

import io.reactivex.functions.Consumer

/**
 * Ignores the emitted value.
 */
internal object NoOpBooleanConsumer : Consumer<Boolean> {
    override fun accept(t: Boolean) {
    }
}
