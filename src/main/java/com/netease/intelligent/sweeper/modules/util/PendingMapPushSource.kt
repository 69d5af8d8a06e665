/*
 * For each Equip, builds a Flowable of sweeper pending-map push messages from Push for this
 * product, narrowed to that one device with PendingMapEquipFilter.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.kernel.push.Push
import com.netease.intelligent.kernel.push.SweeperPushSubType
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.SweeperPendingMap

import io.reactivex.functions.Function

import org.reactivestreams.Publisher

object PendingMapPushSource : Function<Equip, Publisher<out SweeperPendingMap>> {
    override fun apply(equip : Equip) : Publisher<out SweeperPendingMap> {
        // The stream is selected only by product id and pending-map subtype, so the equipId filter
        // is what limits it to this device.
        return Push.flowMsgType(SweeperConfig.productId,
                SweeperPushSubType.Sweeper_Push_Pending_Map.value,
                SweeperPendingMap::class.java).filter(PendingMapEquipFilter(equip))
    }
}
