/*
 * RxJava error handler for the home screen's forbidden mode steps: it clears the loading mask,
 * shows the fetch-error toast, then logs the throwable.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.sweeper.R
import io.reactivex.functions.Consumer

internal class ForbiddenModeErrorConsumer(private val activity: HomeActivity) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        activity.hideLoadingMask()
        UIUtils.showToast(activity.resources.getString(R.string.sweeper_fetch_data_error))
        L.exception(t!!)
    }
}
