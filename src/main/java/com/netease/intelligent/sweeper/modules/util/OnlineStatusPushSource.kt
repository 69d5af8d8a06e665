/*
 * For each Equip, builds a Flowable of device status change messages from Push, narrowed to that
 * one device with OnlineStatusEquipFilter.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.kernel.push.ProductGenericPushSubType
import com.netease.intelligent.kernel.push.ProductStatusChangeMessage
import com.netease.intelligent.kernel.push.Push
import com.netease.intelligent.kernel.push.PushType
import com.netease.intelligent.kernel.store.entry.Equip

import io.reactivex.functions.Function

import org.reactivestreams.Publisher

object OnlineStatusPushSource : Function<Equip, Publisher<out ProductStatusChangeMessage>> {
    override fun apply(equip : Equip) : Publisher<out ProductStatusChangeMessage> {
        // It uses the common push type instead of SweeperConfig.productId, so the stream is not
        // tied to this product and the equipId filter alone selects the device.
        return Push.flowMsgType(PushType.Type_Common.value,
                ProductGenericPushSubType.Device_Status.value,
                ProductStatusChangeMessage::class.java).filter(OnlineStatusEquipFilter(equip))
    }
}
