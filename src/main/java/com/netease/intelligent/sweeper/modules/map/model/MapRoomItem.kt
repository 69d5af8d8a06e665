package com.netease.intelligent.sweeper.modules.map.model

/**
 * 房间数据实体
 */
data class MapRoomItem(
    var roomId: Int,            // 房间id
    var nameLength: Byte,       // 房间名称长度
    var name: String,           // 房间名称
    var state: Byte,            // 房间点击状态
    var middlePointX: Float,    // 房间中点的x坐标，单位米
    var middlePointY: Float     // 房间中点的y坐标，单位米
)
