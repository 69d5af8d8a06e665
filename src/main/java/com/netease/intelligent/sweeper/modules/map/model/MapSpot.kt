package com.netease.intelligent.sweeper.modules.map.model

/**
 * 定点打扫
 */
data class MapSpot(
    var mapHeadId: Int,
    var ctrlValue: Int,
    var poseX: Float,
    var poseY: Float,
    var phi: Float
) {
}
