package com.netease.intelligent.sweeper.model

/**房间信息       */
data class RoomInfo(
    var roomId: Int,  // 房间ID
    var roomName: String  // 房间名称
)
