package com.netease.intelligent.sweeper.modules.map.model

/**
 * 房间轮廓点
 */
data class MapRoomChainPoint(
    var x: Short,                     // x坐标
    var y: Short,                      // y坐标
    var value: Byte                         // 拐点标识，0：拐点，1：普通点
)
