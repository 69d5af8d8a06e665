/*
 * Pairs a head id, pose id and point count with history items.
 */
package com.netease.intelligent.sweeper.modules.map.model

data class MapHistory(
    var mapHeadId: Int,
    var poseId: Int,
    var pointNumber: Int,
    var historyItemList: List<MapHistoryItem>
)
