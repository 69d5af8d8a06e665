/*
 * Runs when the listener's timer fires and finishes that listener's activity.
 */
package com.netease.intelligent.host.modules.demo

import io.reactivex.functions.Consumer

internal class FinishMaskTimerConsumer(private val outer: FinishMaskClickListener) : Consumer<Long> {
    override fun accept(t: Long) {
        outer.activity.finish()
    }
}
