/*
 * Drives the progress bar from timer ticks and ends the setup with a failure dialog when time runs
 * out.
 */
package com.netease.intelligent.kernel.bind.ui

import io.reactivex.functions.Consumer

class CountDownTickConsumer(private val step: ConfigAndBindAliStep, private val timeTotal: Int, private val timePassed: Int) : Consumer<Long> {

    override fun accept(it: Long?) {
        // Elapsed time is tick plus timePassed; for example timeTotal 60, timePassed 10 and tick
        // 20 give 30/60*100 = 50 percent.
        if (it!! + timePassed >= timeTotal) {
            step.activity.mProcessFragmentWifi.setProgress(null)
            // Disposing the countdown stops further ticks, so the fail dialog is shown only once.
            step.activity.mCountDownDisposable?.dispose()
            step.activity.showSetupFailDialog(-1)
        } else {
            step.activity.mProcessFragmentWifi.setProgress(((it + timePassed).toFloat() / timeTotal * 100).toInt())
        }
    }
}
