/*
 * Describes a map pending for one device. mapType holds the companion codes MAP_TYPE_MEMORY (1) or
 * MAP_TYPE_TEMP (2), and its default 0 matches neither. toString prints all five fields.
 */
package com.netease.intelligent.sweeper.model

data class SweeperPendingMap(
        var equipId: String? = null,
        var mapUrl: String? = null,
        var mapImgUrl: String? = null,
        var mapId: Long = 0,
        var mapType: Int = 0
) {
    companion object {
        var MAP_TYPE_MEMORY = 1 //记忆地图
        var MAP_TYPE_TEMP = 2 //临时地图
    }

    override fun toString(): String {
        return "SweeperPendingMap(equipId=$equipId, mapUrl=$mapUrl, mapImgUrl=$mapImgUrl, mapId=$mapId, mapType=$mapType)"
    }
}
