/*
 * For each device it receives, calls EventUtil.sendEvent with the configured product id, that
 * device's id and the fixed value 1.
 */
package com.netease.intelligent.massage.modules.home

import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.util.EventUtil
import com.netease.intelligent.massage.config.MassageConfig
import io.reactivex.functions.Consumer

internal object EquipEventConsumer : Consumer<Equip> {

    override fun accept(equipment: Equip) {
        EventUtil.sendEvent(MassageConfig.productId, equipment.id, 1)
    }
}
