/*
 * Holds Equip objects in memory by id; re-adding an id replaces the entry, and missing ids return
 * null.
 */
package com.netease.intelligent.kernel.bind.util

import com.netease.intelligent.kernel.store.entry.Equip

object BindEquipCache {

    private val equipMap = mutableMapOf<String, Equip>()

    fun getEquip(id: String) = equipMap[id]

    fun addEquip(equip: Equip) {
        equipMap[equip.id] = equip
    }

    fun removeEquip(id: String) {
        equipMap.remove(id)
    }

}
