package com.netease.intelligent.kernel.store.entry

import java.io.Serializable

/**
 * 家庭-设备信息
 */
data class FamilyEquip(
    var id: Long,
    var equipId: String,
    var familyId: Long,
    var roomId: Long,
    var equipInfo: Equip
) : Serializable {
    /** No-arg constructor for ObjectBox, which reads entities through it. */
    constructor() : this(0, "", 0, 0, Equip())
}
