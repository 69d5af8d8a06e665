/*
 * When invoked with an activity, runs the confirm callback if one was given; a null callback makes
 * it do nothing.
 */
package com.netease.intelligent.massage.modules.home

import android.app.Activity

internal class HighStrengthConfirmDialogAction(
    private val onConfirm: (() -> Unit)?
) : (Activity) -> Unit {

    override fun invoke(activity: Activity) {
        onConfirm?.invoke()
    }
}
