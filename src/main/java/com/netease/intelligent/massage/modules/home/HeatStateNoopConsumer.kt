/*
 * Receives each heat state and discards it, giving a subscriber with no effect.
 */
package com.netease.intelligent.massage.modules.home

import com.netease.intelligent.massage.model.HeatState
import io.reactivex.functions.Consumer

internal object HeatStateNoopConsumer : Consumer<HeatState> {

    override fun accept(heatState: HeatState) {
    }
}
