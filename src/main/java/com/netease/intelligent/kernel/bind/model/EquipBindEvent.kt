package com.netease.intelligent.kernel.bind.model

import com.netease.intelligent.kernel.store.entry.Equip

/**
 * 设备绑定事件
 */
data class EquipBindEvent(
    val bindSuccess: Boolean,
    val equip: Equip,
    val isWifiEquip: Boolean = false
)
