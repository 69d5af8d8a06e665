/*
 * Success consumer for the rename flow's local equip update; accept discards the returned Equip
 * and does nothing.
 */
package com.netease.intelligent.hybrid.base

import com.netease.intelligent.kernel.store.entry.Equip
import io.reactivex.functions.Consumer

/**
 * 修改设备名称成功
 */
internal object DeviceNameSuccessConsumer : Consumer<Equip> {
    override fun accept(equip: Equip) {
    }
}
