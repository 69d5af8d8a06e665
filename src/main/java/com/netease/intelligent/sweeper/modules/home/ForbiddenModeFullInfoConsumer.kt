/*
 * Ignores the emitted value and fills the special control view from the manager's cached full
 * info, then shows it.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.modules.util.SweeperManager
import io.reactivex.functions.Consumer

internal class ForbiddenModeFullInfoConsumer(private val activity: HomeActivity) : Consumer<Any> {
    override fun accept(t: Any?) {
        // The trailing flags true, false are the forbidden-mode pair; RoomModeMapConsumer passes
        // false, true.
        activity.mSpecialControlView.setData(SweeperManager.get().mFullInfo!!, activity.mEventToastHelper, activity.mUserGuideHelper, activity.mMapController, activity.mGuideAnimationView, true, false)
        activity.mSpecialControlView.show()
    }
}
