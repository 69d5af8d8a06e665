/*
 * Serializable holder pairing the current map id with a nullable list of maps.
 */
package com.netease.intelligent.sweeper.model

import java.io.Serializable

data class MemoryMaps(
    var currentMapId: Long,//当前地图id
    var mapList: ArrayList<MemoryMap>?//地图列表
):Serializable
