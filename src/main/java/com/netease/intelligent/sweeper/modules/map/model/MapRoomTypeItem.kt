/*
 * Links one room id to its cleaning type, both held as single bytes.
 */
package com.netease.intelligent.sweeper.modules.map.model

data class MapRoomTypeItem(
    var roomId: Byte,                // 房间id
    var cleanType: Byte              // 清扫类型
)
