/*
 * Runs when quitting room mode succeeds. It closes the panel, returns the map to Normal mode,
 * clears the room-cleaning flag, then refreshes the floating view and order toast from the shared
 * device info.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import io.reactivex.functions.Consumer

internal class QuitRoomModeSuccess(
        val listener: HomeSpecialControlCallback
) : Consumer<Any> {
    override fun accept(o: Any?) {
        listener.homeActivity.mSpecialControlView.dismiss()
        listener.homeActivity.mMapController.setMode(MapMode.Normal)
        // The flag is cleared before setData and the order toast read mFullInfo, so both see the
        // updated state. The !! throws if device info is not loaded.
        SweeperManager.get().mFullInfo!!.isRoomCleaningStatus = false
        listener.homeActivity.mFloatView.setData(SweeperManager.get().mFullInfo,
                listener.homeActivity.mMemoryMaps, listener.homeActivity.mSpecialControlView)
        listener.homeActivity.mOrderToast.setData(listener.homeActivity.mSweeperScheduleData,
                SweeperManager.get().mFullInfo)
    }
}
