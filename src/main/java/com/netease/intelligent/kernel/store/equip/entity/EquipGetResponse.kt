package com.netease.intelligent.kernel.store.equip.entity

import com.netease.intelligent.kernel.store.entry.Equip

/**
 * Initializes an instance of class <code>EquipGetResponse</code>
 * @param list 返回列表
 */
data class EquipGetResponse (
        val list: List<Equip>
)
