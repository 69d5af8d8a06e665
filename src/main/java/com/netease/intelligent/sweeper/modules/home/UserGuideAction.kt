/*
 * The URL is cached on the activity, so only calls made while it is null or empty reach the
 * network; later calls go straight to Entry.go.
 */
package com.netease.intelligent.sweeper.modules.home

import android.text.TextUtils
import com.netease.intelligent.base.util.L
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// Opens the user guide, fetching its URL from the product config the first time.
class UserGuideAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        // TextUtils.isEmpty treats null and empty alike, so an empty userGuideIntroUrl from the
        // config makes the next call fetch again.
        if (TextUtils.isEmpty(activity.mUserGuideUrl)) {
            // Fetched on the io scheduler and delivered on the main thread; on error it is only
            // logged, and no navigation happens.
            SweeperManager.get().getProductConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        activity.mUserGuideUrl = it.userGuideIntroUrl
                        Entry.go(activity.mUserGuideUrl)
                    }
                    , L::exception)
        } else {
            Entry.go(activity.mUserGuideUrl)
        }
    }
}
