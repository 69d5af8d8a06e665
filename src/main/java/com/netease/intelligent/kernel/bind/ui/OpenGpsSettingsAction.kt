/*
 * Stores the callback in the activity's openGpsObserver before opening the GPS settings screen;
 * the dialog's Activity argument is not used.
 */
package com.netease.intelligent.kernel.bind.ui

import android.app.Activity
import com.netease.intelligent.base.util.GpsUtil

class OpenGpsSettingsAction(
    private val dialogAction: OpenGpsDialogAction,
    private val callback: () -> Unit
) : (Activity) -> Unit {
    override fun invoke(it: Activity) {
        dialogAction.activity.openGpsObserver = callback
        GpsUtil.toSetting(dialogAction.activity)
    }
}
