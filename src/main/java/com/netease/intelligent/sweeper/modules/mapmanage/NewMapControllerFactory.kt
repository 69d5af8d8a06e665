/*
 * Supplier that creates a new MapController each time it is invoked.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.sweeper.modules.map.MapController

object NewMapControllerFactory : () -> MapController {

    override fun invoke(): MapController = MapController()

}
