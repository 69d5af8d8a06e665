/*
 * Uses the memory map only if it has a nonzero id and a URL, and then loads it into the map
 * controller. After the map loads, it asks the manager to set the given mode type to FalsePause.
 * Only when that call succeeds does it show the special control view and apply the map mode
 * switch. Every failure path hides the loading mask and shows the fetch-error toast.
 */
package com.netease.intelligent.sweeper.modules.home

import android.view.View
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.MemoryMap
import com.netease.intelligent.sweeper.model.ModeControlTypeEnum
import com.netease.intelligent.sweeper.model.ModeControlValueEnum
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.util.SwitchMapModeUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

// Loads the memory map, then puts the device into the given mode with a pause before showing the controls.
internal class ForbiddenModeMapConsumer(private val activity: HomeActivity, private val modeControlTypeEnum: ModeControlTypeEnum) : Consumer<MemoryMap> {
    override fun accept(t: MemoryMap?) {
        // A null map, mapId 0, or a null or empty URL counts as no map. For example, mapId 0 with
        // a valid URL still ends here.
        if (t == null || t.mapId == 0L || t.mapUrl.isNullOrEmpty()) {
            activity.hideLoadingMask()
            UIUtils.showToast(activity.resources.getString(R.string.sweeper_fetch_data_error))
        } else {
            t.mapUrl?.let {
                activity.mMapController.setMapUrl(it, true, {
                    activity.mMapErrorView.visibility = View.GONE
                    // The loading mask stays up during this request. observeOn moves the result to
                    // the main thread because both callbacks touch views, and errors go to
                    // ForbiddenModeErrorConsumer, which also logs them.
                    SweeperManager.get().setWorkMode(modeControlTypeEnum, ModeControlValueEnum.FalsePause).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            {
                                activity.hideLoadingMask()
                                activity.mSpecialControlView.setData(SweeperManager.get().mFullInfo, activity.mEventToastHelper, activity.mUserGuideHelper, activity.mMapController, activity.mGuideAnimationView, true, false)
                                activity.mSpecialControlView.show()
                                // Runs after the control view is set up and uses the activity's
                                // current work mode.
                                SwitchMapModeUtil.handleSwitchMapMode(activity.mCurrentWorkMode, activity.mMapController, activity.mSpecialControlView)
                            },
                            ForbiddenModeErrorConsumer(activity))
                }, {
                    // Map load failure; unlike the work-mode error path, this one is not logged.
                    activity.hideLoadingMask()
                    UIUtils.showToast(activity.resources.getString(R.string.sweeper_fetch_data_error))
                })
            }
        }
    }
}
