/*
 * Builds, without running it, a lambda that clears the map and shows the error view; its callback
 * hides the view and retries the same URL.
 */
package com.netease.intelligent.sweeper.modules.home

import android.view.View

internal fun mapUrlRetryAction(activity: HomeActivity, mapUrl: String) = {
    activity.mMapController.clear()
    activity.mMapErrorView.visibility = View.VISIBLE
    activity.mMapErrorView.setMCallback {
        activity.mMapErrorView.visibility = View.GONE
        activity.setMapUrlWithRetry(mapUrl)
    }
}
