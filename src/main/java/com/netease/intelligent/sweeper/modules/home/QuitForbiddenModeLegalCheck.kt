/*
 * Checks the forbidden walls currently on the map before they are saved, and asks the listener to
 * save only when the check passes.
 */
package com.netease.intelligent.sweeper.modules.home

import android.app.Activity
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.modules.widget.EventToast

internal class QuitForbiddenModeLegalCheck(
    val listener: HomeSpecialControlCallback
) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        // isWallLegal receives the current wall plus two callbacks. Each callback shows a Notify
        // toast with its own error string, and isWallLegal decides which one, if either, runs.
        // When it returns false, nothing else happens here.
        if (listener.homeActivity
                .mMapController
                .isWallLegal(listener.homeActivity
                .mMapController
                .wall,
                {
                    listener.homeActivity
                            .mEventToastHelper
                            .show(
                                EventToast.Type.Notify,
                                listener.homeActivity
                                        .getString(
                                                R.string.sweeper_forbidden_error1
                                        )
                            )
                },
                {
                    listener.homeActivity
                            .mEventToastHelper
                            .show(
                                EventToast.Type.Notify,
                                listener.homeActivity
                                        .getString(
                                                R.string.sweeper_forbidden_error2
                                        )
                            )
                })
        ) {
            // The save request is only reached after the wall check has passed.
            listener.onSaveForbidden2Net()
        }
    }
}
