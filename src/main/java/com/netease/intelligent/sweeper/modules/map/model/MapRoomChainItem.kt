/*
 * Holds one room's outline: the room id, a point count and its outline points.
 */
package com.netease.intelligent.sweeper.modules.map.model

data class MapRoomChainItem(
    var roomId: Int,                                   // 房间id
    var pointCount: Int,                               // 房间轮廓点数量
    var chainPointList: List<MapRoomChainPoint>        // 房间轮廓点数组
)
