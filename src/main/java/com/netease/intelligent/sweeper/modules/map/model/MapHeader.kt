/*
 * Holds thirteen mutable Boolean flags, one for each named map section, which other code can read
 * or set independently.
 */
package com.netease.intelligent.sweeper.modules.map.model

/**
 * As a data class, its equality and copy cover every flag.
 */
data class MapHeader(
    var withStatus: Boolean,
    var withMapData: Boolean,
    var withHistory: Boolean,
    var withCharge: Boolean,
    var withWall: Boolean,
    var withArea: Boolean,
    var withSpot: Boolean,
    var withRobot: Boolean,
    var withAreaMemory: Boolean,
    var withPlan: Boolean,
    var withRoom: Boolean,
    var withSelectedRoom: Boolean,
    var withRoomChain: Boolean
)
