/*
 * Pairs a head id with a map name and a byte length.
 */
package com.netease.intelligent.sweeper.modules.map.model

data class MapInfoItem(
    var mapHeadId: Int,
    var mapNameLength: Byte,
    var mapName: String
) {
}
