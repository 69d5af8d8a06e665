/*
 * Reacts to a room being added to or removed from the map, with the behaviour chosen by the
 * activity's special control mode. In forbidden mode it keeps the map controller's wall in step:
 * it adds one forbidden-room area per room id and checks that area, or it removes the matching
 * areas, and then it marks the forbidden rooms as changed. In free room mode it only warns when an
 * added room is forbidden or lies inside the wall.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.modules.map.model.FORBIDDEN_ROOM
import com.netease.intelligent.sweeper.modules.map.model.MapAreaItem
import com.netease.intelligent.sweeper.modules.map.model.MapOperation
import com.netease.intelligent.sweeper.modules.map.model.MapRoomItem
import com.netease.intelligent.sweeper.modules.widget.EventToast
import com.netease.intelligent.sweeper.modules.widget.SpecialControlView

class RoomSelectHandler(private val activity: HomeActivity): Function4<MapOperation, MapRoomItem, List<Int>, Boolean, Unit> {
    override fun invoke(operation: MapOperation, roomItem: MapRoomItem, list: List<Int>, isForbidden: Boolean) {
        // TYPE_FORBIDDEN: editing the forbidden wall area, TYPE_ROOM_FREE: selecting rooms
        when (activity.mSpecialControlView.mType) {
            SpecialControlView.TYPE_FORBIDDEN -> {
                activity.mMapController.wall?.let { wall ->
                    when (operation) {
                        MapOperation.Add -> {
                            // find ends up non-null when any existing area item already has this
                            // room id, so that room gets no second area.
                            var find: MapAreaItem? = null
                            wall.areaItemList.forEach {
                                if (it.id == roomItem.roomId) {
                                    find = it
                                    return@forEach
                                }
                            }
                            find ?: run {

                                // The new area takes the room id as its id, which is what Remove
                                // matches on later.
                                val needAdd = MapAreaItem(roomItem.roomId, FORBIDDEN_ROOM)
                                wall.apply {
                                    // areaCount is raised together with the list, so Remove can
                                    // lower it by the same amount.
                                    this.areaCount += 1
                                    this.areaItemList.add(needAdd)
                                }
                                // The area stays in the wall even when the check fails; a failure
                                // only shows one of two notify toasts.
                                activity.mMapController.isWallLegal(needAdd, {
                                    activity.mEventToastHelper.show(EventToast.Type.Notify,activity.resources.getString(R.string.sweeper_forbidden_error1))
                                }, {
                                    activity.mEventToastHelper.show(EventToast.Type.Notify,activity.resources.getString(R.string.sweeper_forbidden_error2))
                                } )
                            }
                        }
                        MapOperation.Remove -> {
                            wall.apply {
                                val sizeBefore = this.areaItemList.size
                                this.areaItemList.removeAll { areaItem ->
                                    areaItem.id == roomItem.roomId
                                }
                                // Lowers areaCount by the number of items actually removed. For
                                // example, with 3 items of which 2 match, the size goes from 3 to
                                // 1 and areaCount drops by 2. If nothing matches, areaCount is
                                // left unchanged.
                                this.areaCount -= sizeBefore - this.areaItemList.size
                            }
                        }
                        else -> {

                        }
                    }
                }

                // This is set for every operation in TYPE_FORBIDDEN, even when wall is null.
                activity.mRoomForbiddenHasUpdate = true
            }

            SpecialControlView.TYPE_ROOM_FREE -> {
                // Only additions are checked, and removing a room in this mode does nothing here.
                if (operation == MapOperation.Add) {
                    if(isForbidden) {
                        activity.showAlertMask(R.string.sweeper_cant_select_room_forbidden)
                    } else {
                        // A room inside the wall only triggers a notify toast, and this handler
                        // leaves the selection in place.
                        if (activity.mMapController.isInWall(roomItem.roomId)) {
                            activity.mEventToastHelper.show(EventToast.Type.Notify,activity.getString(R.string.sweeper_room_error))
                        }
                    }
                }
            }
        }
    }
}
