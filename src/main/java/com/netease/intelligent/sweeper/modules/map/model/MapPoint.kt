package com.netease.intelligent.sweeper.modules.map.model

// 地图上的点, 单位米
data class MapPoint(var x: Float, var y: Float)
