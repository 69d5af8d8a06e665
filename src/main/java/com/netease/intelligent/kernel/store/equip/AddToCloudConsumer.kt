package com.netease.intelligent.kernel.store.equip

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.equip.local.EquipDataService
import io.reactivex.functions.Consumer

/**
 * Marks a measurement as synced once the server accepted it, so syncToCloud skips it.
 */
class AddToCloudConsumer(private val item: EquipData) : Consumer<ResponseWrapper<Any>> {
    override fun accept(rsp: ResponseWrapper<Any>) {
        if (rsp.isOk()) {
            item.sync = true
            EquipDataService.updateSync(item)
        }
    }
}
