package com.netease.intelligent.sweeper.modules.map.model

/**
 * 地图房间数据实体
 */
data class MapRoom(
    var planId: Int,                          // 无关
    var roomCount: Int,                       // 房间数量
    var roomItemList: List<MapRoomItem>       // 房间数组
)
