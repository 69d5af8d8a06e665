/*
 * Marks the wall as changed whenever a wall area is edited, then checks the whole map area against
 * the map controller's wall rules. If the check fails, it shows one of two notify toasts.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.modules.map.model.MapArea
import com.netease.intelligent.sweeper.modules.map.model.MapAreaItem
import com.netease.intelligent.sweeper.modules.map.model.MapOperation
import com.netease.intelligent.sweeper.modules.widget.EventToast

class WallUpdateHandler(private val activity: HomeActivity): Function3<MapOperation, MapAreaItem, MapArea, Unit> {
    override fun invoke(operation: MapOperation, areaItem: MapAreaItem, mapArea: MapArea) {
        // The flag is set before the check, so the change stays pending even when the area turns
        // out to be illegal.
        activity.mWallHasUpdate = true
        activity.mMapController.isWallLegal(mapArea, {
            activity.mEventToastHelper.show(EventToast.Type.Notify,activity.resources.getString(R.string.sweeper_forbidden_error1))
        }, {
            activity.mEventToastHelper.show(EventToast.Type.Notify,activity.resources.getString(R.string.sweeper_forbidden_error2))
        } )
    }

}
