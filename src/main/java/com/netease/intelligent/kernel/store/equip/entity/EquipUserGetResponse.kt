package com.netease.intelligent.kernel.store.equip.entity

import com.netease.intelligent.kernel.store.entry.EquipUser

/**
 * Initializes an instance of class <code>EquipUserGetResponse</code>
 * @param list 返回列表
 */
data class EquipUserGetResponse (
        val list: List<EquipUser>
)
