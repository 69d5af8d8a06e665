/*
 * Receives each control state and ignores it, giving a subscriber with no effect.
 */
package com.netease.intelligent.massage.modules.home

import com.netease.intelligent.massage.model.ControlState
import io.reactivex.functions.Consumer

internal object ControlStateNoopConsumer : Consumer<ControlState> {

    override fun accept(cs: ControlState) {
    }
}
