package com.netease.intelligent.sweeper.modules.map.model

/**
 * 地图分区信息
 */
data class MapArea(
    /**
     * 地图id
     */
    var mapHeadId: Int,
    /**
     * 清扫方案id
     */
    var cleanPlanId: Int,
    /**
     * 分区数量
     */
    var areaCount: Int,
    /**
     * 分区列表
     */
    var areaItemList: MutableList<MapAreaItem>
)
