package com.netease.intelligent.sweeper.modules.map.model

/**
 * 所有规划地图
 */
data class MapPlan(var planCount: Byte, var planItemList: List<MapPlanItem>)
