/*
 * Wraps an optional cancel action as an Activity callback that ignores its activity.
 */
package com.netease.intelligent.massage.modules.home

import android.app.Activity

internal class HighStrengthCancelCallback(
    private val onCancel: (() -> Unit)?
) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        onCancel?.invoke()
    }
}
