package com.netease.intelligent.sweeper.modules.map.model

/**
 * 房间矩阵
 */
data class MapRoomMatrix(
    var matrix: Array<Array<Byte>>    // 房间矩阵
)
