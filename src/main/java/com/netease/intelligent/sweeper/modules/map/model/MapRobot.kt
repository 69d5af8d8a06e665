package com.netease.intelligent.sweeper.modules.map.model

/**
 * 机器人信息
 */
data class MapRobot(
    var mapHeadId: Int,
    var poseId: Int,
    var update: Byte,
    var poseX: Float,
    var poseY: Float,
    var posePhi: Float
)
