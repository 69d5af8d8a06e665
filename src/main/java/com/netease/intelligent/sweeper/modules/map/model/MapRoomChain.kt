package com.netease.intelligent.sweeper.modules.map.model

/**
 * 房间轮廓数据实体
 */
data class MapRoomChain(
    var roomCount: Int,                                // 房间数量
    var chainItemList: List<MapRoomChainItem>          // 房间轮廓数据实体数组
)
