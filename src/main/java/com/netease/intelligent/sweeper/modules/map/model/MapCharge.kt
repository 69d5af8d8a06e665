/*
 * Mutable charger pose with heading for one map ID; room and real coordinates default to zero.
 */
package com.netease.intelligent.sweeper.modules.map.model

data class MapCharge(
    var mapHeadId: Int,
    var poseX: Float,
    var poseY: Float,
    var posePhi: Float,
    /* 机器人在充电桩时所在房间ID */
    var chargerRoomId: Int = 0,
    //Pose
    var realPoseX: Float = 0F,
    var realPoseY: Float = 0F,
)
