package com.netease.intelligent.kernel.store.equip.entity

import com.netease.intelligent.kernel.store.entry.EquipData

/**
 * Initializes an instance of class <code>EquipDataGetResponse</code>
 * @param list 返回列表
 */
data class EquipDataGetResponse (
        val list: List<EquipData>
)
