/*
 * Receives each timing value and ignores it, giving a subscriber with no effect.
 */
package com.netease.intelligent.massage.modules.home

import com.netease.intelligent.massage.model.Timing
import io.reactivex.functions.Consumer

internal object TimingNoopConsumer : Consumer<Timing> {

    override fun accept(timing: Timing) {
    }
}
