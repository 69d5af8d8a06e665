/*
 * Holds one region for area cleaning: an id, a type and its points.
 */
package com.netease.intelligent.sweeper.model

import java.io.Serializable

// 划区清扫的区域
class AreaFrame : Serializable {
    var id = 0
    var type = 0
    var pointList: List<AreaPoint>? = null
}
