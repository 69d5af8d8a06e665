/*
 * Maps an Equip to a Flowable of device data built from sweeper info pushes: it subscribes to that
 * push type on the io scheduler, drops pushes for other devices and merges each kept push into the
 * manager's full info.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.kernel.push.Push
import com.netease.intelligent.kernel.push.SweeperPushSubType
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.SweeperDeviceData
import com.netease.intelligent.sweeper.model.SweeperPushInfo

import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import org.reactivestreams.Publisher

class StartFlowPushFunction(val manager: SweeperManager) : Function<Equip, Publisher<out SweeperDeviceData>> {
    override fun apply(equip: Equip): Publisher<out SweeperDeviceData> {
        return Push.flowMsgType(SweeperConfig.productId, SweeperPushSubType.Sweeper_Push_Info.value,
                SweeperPushInfo::class.java)
                .subscribeOn(Schedulers.io())
                .filter(EquipIdPredicate(equip))
                .map(PushInfoToDeviceData(this))
    }
}
