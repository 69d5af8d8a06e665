/*
 * Runs after forbidden zones are saved. It shows a success toast from string resources, closes the
 * special control panel, refreshes the floating view from the shared device info, returns the map
 * to Normal mode and reverts the clean state.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.widget.EventToast
import io.reactivex.functions.Consumer

internal class SaveForbidden2NetSuccess(
    val listener: HomeSpecialControlCallback
) : Consumer<Any> {
    override fun accept(o: Any?) {
        listener.homeActivity
            .mEventToastHelper
            .show(
                EventToast.Type.Success,
                listener.homeActivity
                    .resources
                    .getString(
                        R.string.sweeper_save_success
                    )
            )
        listener.homeActivity.mSpecialControlView.dismiss()
        // The !! requires mFullInfo to be non-null and throws otherwise. The current memory maps
        // and the panel view are passed along with it.
        listener.homeActivity
            .mFloatView
            .setData(
                SweeperManager
                    .get()
                    .mFullInfo!!,
                listener.homeActivity
                    .mMemoryMaps,
                listener.homeActivity
                    .mSpecialControlView
            )
        listener.homeActivity
            .mMapController
            .setMode(MapMode.Normal)
        // revertClean runs last, after the map is back in Normal mode, the same order
        // QuitForbiddenModeFinish uses.
        listener.homeActivity
            .revertClean()
    }
}
