/*
 * For each Equip, builds a Flowable of sweeper history push messages from Push for this product,
 * narrowed to that one device with HistoryEquipFilter.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.kernel.push.Push
import com.netease.intelligent.kernel.push.SweeperPushSubType
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.SweeperPushHistory

import io.reactivex.functions.Function

import org.reactivestreams.Publisher

object HistoryPushSource : Function<Equip, Publisher<out SweeperPushHistory>> {
    override fun apply(equip : Equip) : Publisher<out SweeperPushHistory> {
        // The stream is selected only by product id and history subtype, so the equipId filter is
        // what limits it to this device.
        return Push.flowMsgType(SweeperConfig.productId,
                SweeperPushSubType.Sweeper_Push_History.value,
                SweeperPushHistory::class.java).filter(HistoryEquipFilter(equip))
    }
}
