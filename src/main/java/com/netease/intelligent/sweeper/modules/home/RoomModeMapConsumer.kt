/*
 * Checks the map the same way as the forbidden-mode consumer and loads its URL into the map
 * controller. It sends no work-mode command, so once the map loads it hides the mask at once. It
 * then sets SelectRoomExcludeForbid mode and reconfigures the surrounding views.
 */
package com.netease.intelligent.sweeper.modules.home

import android.view.View
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.MemoryMap
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import io.reactivex.functions.Consumer

// Loads the memory map and switches the map into room selection.
internal class RoomModeMapConsumer(private val activity: HomeActivity) : Consumer<MemoryMap> {
    override fun accept(t: MemoryMap?) {
        // A null map, mapId 0, or a null or empty URL is treated as a fetch error, and the map
        // controller is never called.
        if (t == null || t.mapId == 0L || t.mapUrl.isNullOrEmpty()) {
            activity.hideLoadingMask()
            UIUtils.showToast(activity.resources.getString(R.string.sweeper_fetch_data_error))
        } else {
            t.mapUrl?.let {
                activity.mMapController.setMapUrl(it, true, {
                    // The mask is cleared first in this callback because no further asynchronous
                    // step follows.
                    activity.hideLoadingMask()
                    activity.mMapErrorView.visibility = View.GONE
                    activity.mMapController.setMode(MapMode.SelectRoomExcludeForbid)
                    // The flags false, true are the reverse of the forbidden-mode consumers' true,
                    // false.
                    activity.mSpecialControlView.setData(SweeperManager.get().mFullInfo!!, activity.mEventToastHelper, activity.mUserGuideHelper, activity.mMapController, activity.mGuideAnimationView, false, true)
                    activity.mSpecialControlView.show()
                    activity.mFloatView.showResetAndAdjust()
                    activity.mOrderToast.visibility = View.GONE
                }, {
                    activity.hideLoadingMask()
                    UIUtils.showToast(activity.resources.getString(R.string.sweeper_fetch_data_error))
                })
            }
        }
    }
}
