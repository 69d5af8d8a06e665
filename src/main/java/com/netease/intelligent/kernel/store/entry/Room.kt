/*
 * Mutable serializable room of a family, with defaulted fields and an optional equipment list.
 */
package com.netease.intelligent.kernel.store.entry

import java.io.Serializable

data class Room(
    var id: Long = 0,
    var familyId: Long = 0,
    var name: String = "",
    var icon: Int = 0,
    var familyEquipList: List<FamilyEquip>? = null,
    var createTime: Long = 0
) : Serializable
