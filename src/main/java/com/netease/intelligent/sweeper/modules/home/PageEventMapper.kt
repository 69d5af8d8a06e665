/*
 * Converts each Equip into the observable from EventUtil.sendEvent, passing the configured product
 * id, that equip's id and the eventType fixed when the mapper was constructed.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.util.EventUtil
import com.netease.intelligent.sweeper.config.SweeperConfig
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class PageEventMapper(private val eventType: Int): Function<Equip, ObservableSource<out Any>> {
    override fun apply(it: Equip): ObservableSource<out Any> {
        return EventUtil.sendEvent(
            SweeperConfig.productId,
            it.id,
            eventType
        )
    }
}
