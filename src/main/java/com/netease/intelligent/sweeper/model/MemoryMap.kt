/*
 * Serializable record of one stored map: its id, name and two optional URLs.
 */
package com.netease.intelligent.sweeper.model

import java.io.Serializable

data class MemoryMap(
    var mapId: Long = 0L,//地图id
    var mapName: String = "",//地图名称
    var mapUrl:String? = null,
    var mapImgUrl:String? = null
) : Serializable
