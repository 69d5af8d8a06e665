/*
 * Handles a map push after a split request, but only while the activity's mHandleMapTimeout flag
 * is set. If the controller's room count equals the expected count, it leaves split mode and shows
 * a success toast. Otherwise it clears the drawn line and points, warns that the split is too
 * small, and selects the same room again in split mode. The flag is then cleared, so later pushes
 * are ignored until it is set again.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.SweeperPushMap
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.widget.EventToast

import io.reactivex.functions.Consumer

internal class SplitRoomPushConsumer(private val activity: MapEditActivity, private val roomId: Int) : Consumer<SweeperPushMap> {
    override fun accept(map: SweeperPushMap) {
        if (activity.mHandleMapTimeout) {
            if (activity.mMapController.getRoom()?.roomCount == activity.mExpectRoomCount) {
                activity.runOnUiThread {
                    activity.exitSplitRoom(true)
                    activity.mEventToast.show(EventToast.Type.Success, activity.getString(R.string.sweeper_map_edit_save_success))
                }
            } else {
                activity.runOnUiThread {
                    activity.mMapController.clearSplitLine()
                    activity.mRoomSplitPointList.clear()
                    activity.mEventToast.show(EventToast.Type.Warn, activity.getString(R.string.sweeper_map_edit_event_room_split_too_small))
                    activity.mSelectedRoomIdList.add(roomId)
                    // The room is selected in select mode, then split mode is restored so a new
                    // line can be drawn.
                    activity.mMapController.setMode(MapMode.SelectRoom)
                    activity.mMapController.selectRoom(IntArray(1) { roomId })
                    activity.mMapController.setMode(MapMode.SplitRoom)
                }
            }
            // This is cleared on the calling thread, without waiting for the UI block to run.
            activity.mHandleMapTimeout = false
        }
    }
}
