/*
 * For each Equip, builds a Flowable of sweeper map push messages from Push for this product,
 * narrowed to that one device with MapEquipFilter.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.kernel.push.Push
import com.netease.intelligent.kernel.push.SweeperPushSubType
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.SweeperPushMap

import io.reactivex.functions.Function

import org.reactivestreams.Publisher

object MapPushSource : Function<Equip, Publisher<out SweeperPushMap>> {
    override fun apply(equip : Equip) : Publisher<out SweeperPushMap> {
        // The stream is selected only by product id and map subtype, so the equipId filter is what
        // limits it to this device.
        return Push.flowMsgType(SweeperConfig.productId,
                SweeperPushSubType.Sweeper_Push_Map.value,
                SweeperPushMap::class.java).filter(MapEquipFilter(equip))
    }
}
