/*
 * Judges a timed-out merge or split by comparing the room count after a map push with the count
 * expected when -103 came back. A match counts as saved: split mode exits and a success toast
 * shows. Otherwise the drawn split line and points are cleared and a failure toast shows. Pushes
 * that arrive while no timeout is pending are ignored.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.SweeperPushMap
import com.netease.intelligent.sweeper.modules.widget.EventToast
import io.reactivex.functions.Consumer

class MergeRoomPushConsumer(private val activity: MapEditActivity) : Consumer<SweeperPushMap> {

    override fun accept(it: SweeperPushMap) {
        if (activity.mHandleMapTimeout) {
            if (activity.mMapController.getRoom()?.roomCount == activity.mExpectRoomCount) {
                activity.runOnUiThread {
                    activity.exitSplitRoom(true)
                    activity.mEventToast.show(
                        EventToast.Type.Success,
                        activity.getString(R.string.sweeper_map_edit_save_success)
                    )
                }
            } else {
                activity.runOnUiThread {
                    activity.mMapController.clearSplitLine()
                    activity.mRoomSplitPointList.clear()
                    activity.mEventToast.show(
                        EventToast.Type.Warn,
                        activity.getString(R.string.sweeper_map_edit_save_fail)
                    )
                }
            }
            // This is reset at once on the calling thread, so only the first push after a timeout
            // is judged.
            activity.mHandleMapTimeout = false
        }
    }
}
