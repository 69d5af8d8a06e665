/*
 * Pairs a cleaning-type count with the list of per-room cleaning types.
 */
package com.netease.intelligent.sweeper.modules.map.model

data class MapRoomType(
    var count: Int,                                         // 房间清扫类型数量
    var roomTypeItemList: List<MapRoomTypeItem>             // 房间清扫类型数组
)
