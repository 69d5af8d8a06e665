/*
 * Handles room picks on the schedule map and copies the selected room ids and names into
 * activity.mSchedule. Only additions are checked. A forbidden room is refused with an alert. A
 * room that isInWall reports is refused after a notice.
 */
package com.netease.intelligent.sweeper.modules.setting

import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.modules.map.model.MapOperation
import com.netease.intelligent.sweeper.modules.map.model.MapRoomItem

internal class SettingScheduleEditRoomsSelectedListener(private val activity: SettingScheduleEditActivity)
    : (@ParameterName("op") MapOperation, @ParameterName("roomItem") MapRoomItem
       , @ParameterName("currentRooms") List<Int>, @ParameterName("isCanNotClean") Boolean) -> Unit {
    override fun invoke(op: MapOperation, roomItem: MapRoomItem
                        , currentRooms: List<Int>, isCanNotClean: Boolean) {
        // Removals skip both checks and go straight to the schedule update below.
        if (op == MapOperation.Add) {
            if (isCanNotClean) {
                activity.showAlertMask(R.string.sweeper_cant_select_room_forbidden)
                // Returning here leaves mSchedule and mIsChange untouched.
                return
            } else if (activity.mMapControl.isInWall(roomItem.roomId)) {
                // The room is covered by a wall; drop it from the selection once the notice is closed
                FlyDialog.build(activity)
                    .setTitle(R.string.sweeper_setting_schedule_edit_room_cover)
                    .setPositiveButton(R.string.i_see)
                    .doOnDimiss {
                        activity.mMapControl.selectRoom(
                            currentRooms.filter {
                                // currentRooms already holds the new room, so it is removed again;
                                // for example [2, 5] with roomId 5 reselects [2].
                                it != roomItem.roomId
                            }.toIntArray()
                        )
                    }
                    .show()
                // The covered room is never written into mSchedule.
                return
            }
        }
        // If getRoom() returns null, the schedule is not updated and stays unchanged.
        activity.mMapControl.getRoom()?.let { room ->
            activity.mSchedule.rooms = currentRooms.toIntArray()
            // Names follow roomItemList order, not currentRooms order, and ids missing from that
            // list get no name. Rooms [7, 3] may thus yield names for 3 then 7, or fewer names
            // than ids.
            activity.mSchedule.roomsName = room.roomItemList.filter {
                currentRooms.contains(it.roomId)
            }.map {
                it.name
            }.toTypedArray()
            activity.mIsChange = true
            activity.invalidateOptionsMenu()
        }
    }
}
