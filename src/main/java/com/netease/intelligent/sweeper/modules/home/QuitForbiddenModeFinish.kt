/*
 * Leaves forbidden mode. It closes the special control panel, refreshes the floating view from the
 * latest device info and memory maps, returns the map to Normal mode, calls recoverWall, and
 * finally reverts the clean state. The activity argument is not read; everything goes through
 * listener.homeActivity.
 */
package com.netease.intelligent.sweeper.modules.home

import android.app.Activity
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.util.SweeperManager

internal class QuitForbiddenModeFinish(
        val listener: HomeSpecialControlCallback
) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        listener.homeActivity.mSpecialControlView.dismiss()
        // The !! requires mFullInfo to be loaded and throws otherwise. setData also receives the
        // current memory maps and the panel view.
        listener.homeActivity.mFloatView.setData(
                SweeperManager.get().mFullInfo!!,
                listener.homeActivity.mMemoryMaps,
                listener.homeActivity.mSpecialControlView
        )
        listener.homeActivity.mMapController.setMode(MapMode.Normal)
        listener.homeActivity.mMapController.recoverWall()
        listener.homeActivity.revertClean()
    }
}
