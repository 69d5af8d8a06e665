/*
 * Blocks the calling thread for half a second, then shows the guide on the UI thread and keeps a
 * reference to it in the activity.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.kernel.guide.UserGuide

class ShowSplitGuideDelayAction(private val activity: MapEditActivity, private val guide: UserGuide) : () -> Unit {
    override fun invoke() {
        Thread.sleep(500)
        activity.runOnUiThread { guide.show(activity, true, false) }
        activity.mRoomSplitGuide = guide
    }
}
