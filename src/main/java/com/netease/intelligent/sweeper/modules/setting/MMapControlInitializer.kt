/*
 * Supplies a new MapController each time it is invoked, acting as a factory.
 */
package com.netease.intelligent.sweeper.modules.setting

import com.netease.intelligent.sweeper.modules.map.MapController

// 定时 地图Controller
object MMapControlInitializer : Function0<MapController> {
    override fun invoke(): MapController {
        return MapController()
    }
}
