/*
 * Data class for one map area: a numbered region with a type code, a vertex count and a vertex
 * list.
 */
package com.netease.intelligent.sweeper.modules.map.model

/**
 * 地图分区区域
 */
data class MapAreaItem(
    /**
     * 分区或屏蔽区的编号
     */
    var id: Int,
    /**
     * 区域类型
     */
    var type: Int,
    /**
     * 顶点数量
     */
    var count: Int = 0,
    /**
     * 顶点列表
     */
    var pointList: List<MapPoint> = emptyList()
) {

    /**
     * 是否为禁止进入区域
     */
    val isForbiddenRoom: Boolean
        get() {
            // True only when type equals FORBIDDEN_ROOM, which is 4. A type of RECTANGLE (1) gives
            // false.
            return type == FORBIDDEN_ROOM
        }
}
