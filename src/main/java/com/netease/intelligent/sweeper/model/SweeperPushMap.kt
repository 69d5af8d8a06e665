/*
 * Holds one pushed map record: the product and device ids, the map URL, the map type and the map
 * id.
 */
package com.netease.intelligent.sweeper.model

class SweeperPushMap {

    // 产品ID
    var productId = 0

    // 设备ID
    val equipId: String? = null

    // 地图URL
    var mapUrl: String? = null

    // 地图类型
    var mapType = MapMask.Normal

    // 地图Id
    var mapId: Long? = null
}
