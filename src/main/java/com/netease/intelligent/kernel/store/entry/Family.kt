/*
 * Serializable data record of a family: its owner, type, theme, rooms, members and shared
 * equipment.
 */
package com.netease.intelligent.kernel.store.entry

import java.io.Serializable

data class Family(
    var id: Long,
    var name: String,
    var ownerPid: Int,
    var type: Int,
    var theme: Int,
    var roomList: List<Room>,
    val memberList: List<Member>,//家庭成员列表
    var shareEquipList: MutableList<Equip>,//共享设备列表

) : Serializable {
    /**
     * No-arg defaults describe an empty family, with type starting at -1 instead of 0.
     */
    constructor() : this(0, "", 0, -1, 0, listOf(), listOf(), arrayListOf())
}
