/*
 * Turns each countdown tick plus the head start into a percentage, or ends the countdown with a
 * failure dialog once the total is reached.
 */
package com.netease.intelligent.kernel.bind.ui

import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

class ConfigAndBindTuyaProgressConsumer(
    private val action: ConfigAndBindTuyaAction,
    private val timeTotal: Int,
    private val timePassed: Ref.IntRef
) : Consumer<Long> {
    override fun accept(timeCounted: Long) {
        // With a total of 125 and a head start of 5, tick 120 hits the limit, so the bar is
        // cleared and the dialog gets code -1.
        if (timeCounted + timePassed.element >= timeTotal) {
            action.activity.mProcessFragmentWifi.setProgress(null)
            action.activity.mCountDownDisposable?.dispose()
            action.activity.showSetupFailDialog(-1)
        } else {
            action.activity.mProcessFragmentWifi.setProgress(((timeCounted + timePassed.element).toFloat() / timeTotal * 100).toInt())
        }
    }
}
