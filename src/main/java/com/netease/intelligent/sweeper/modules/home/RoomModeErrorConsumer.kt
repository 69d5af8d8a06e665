/*
 * Error handler for the room mode flow that hides the loading mask and shows the fetch-error
 * toast; unlike ForbiddenModeErrorConsumer, it does not log the throwable.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.sweeper.R
import io.reactivex.functions.Consumer

internal class RoomModeErrorConsumer(private val activity: HomeActivity) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        activity.hideLoadingMask()
        UIUtils.showToast(activity.resources.getString(R.string.sweeper_fetch_data_error))
    }
}
