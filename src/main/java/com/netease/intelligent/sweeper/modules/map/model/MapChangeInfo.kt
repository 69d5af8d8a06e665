/*
 * Immutable flags, each defaulting to false, marking which rendered map parts changed: grid, size,
 * robot, history, charger, walls, areas, spots, rooms; copy() sets single flags.
 */
package com.netease.intelligent.sweeper.modules.map.model

data class MapChangeInfo(
    val isRenderingMapChange: Boolean = false,
    val isRenderingSizeChange: Boolean = false,
    val isRenderingRobotChange: Boolean = false,
    val isRenderingHistoryChange: Boolean = false,
    val isRenderingChargeChange: Boolean = false,
    val isRenderingWallChange: Boolean = false,
    val isRenderingAreaChange: Boolean = false,
    val isRenderingSpotChange: Boolean = false,
    val isRenderingRoomChange: Boolean = false,
)
