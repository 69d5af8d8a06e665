/*
 * Bundles a head id, a short mask, a clean flag and a count byte with info items.
 */
package com.netease.intelligent.sweeper.modules.map.model

data class MapInfo(
    var mapHeadId: Int,
    var mask: Short,
    var firstCleanFlag: Byte,
    var mapInfoItemCount: Byte,
    var mapInfoItemList: List<MapInfoItem>
)
