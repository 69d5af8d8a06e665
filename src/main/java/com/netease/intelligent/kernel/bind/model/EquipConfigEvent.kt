package com.netease.intelligent.kernel.bind.model

import com.netease.intelligent.kernel.store.entry.Equip

/**
 * 配置信息事件
 */
data class EquipConfigEvent(
    val configSuccess: Boolean,
    val equip: Equip,
    val isWifiEquip: Boolean = false,
    val withoutGuide: Boolean = false
)
