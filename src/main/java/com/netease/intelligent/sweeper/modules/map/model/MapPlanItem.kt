package com.netease.intelligent.sweeper.modules.map.model

/**
 * 单张规划地图
 */
data class MapPlanItem(
    var planId: Int,
    var nameLength: Byte,
    var name: String,
    var wall: MapArea,
    var roomType: MapRoomType
)
