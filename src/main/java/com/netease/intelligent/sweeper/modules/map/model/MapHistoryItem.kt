/*
 * Holds one pose as x, y and phi floats, with ids and an update byte.
 */
package com.netease.intelligent.sweeper.modules.map.model

data class MapHistoryItem(
    var mapHeadId: Int,
    var mapPoseId: Int,
    var update: Byte,
    var poseX: Float,
    var poseY: Float,
    var posePhi: Float,

    ) {
}
