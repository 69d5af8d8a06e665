package com.netease.intelligent.sweeper.model

/**
 * 扫地机轨迹推送. position 每 6 个数为一个点: mapHeadId, poseId, update, x*10000, y*10000, phi*10000
 */
class SweeperPushHistory {

    // 产品ID
    var productId = 0

    // 设备ID
    var equipId: String? = null

    // 轨迹点
    var position: IntArray? = null
}
