package com.netease.intelligent.sweeper.modules.map.model

/**
 * 地图选中房间数据
 */
data class MapSelectedRoom(
    var mapId: Int,                                         // 地图ID
    var roomCount: Byte,                                    // 房间数量
    var roomIdList: ByteArray                               // 房间ID数组
)
