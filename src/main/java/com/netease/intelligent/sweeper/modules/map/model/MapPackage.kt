package com.netease.intelligent.sweeper.modules.map.model

/**
 * 地图信息汇总
 */

data class MapPackage(
    var header: MapHeader,
    var status: MapStatus?,
    var mapData: MapData?,
    var history: MapHistory?,
    var charge: MapCharge?,
    var wall: MapArea?,
    var area: MapArea?,
    var spot: MapSpot?,
    var robot: MapRobot?,
    var info: MapInfo?,
    var room: MapRoom?,
    var plan: MapPlan?,
    var roomMatrix: MapRoomMatrix?,
    var selectedRoom: MapSelectedRoom?,
    var roomChain: MapRoomChain?
)
