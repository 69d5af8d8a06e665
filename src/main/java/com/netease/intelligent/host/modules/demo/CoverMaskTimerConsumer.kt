/*
 * Runs when the listener's timer fires: it finishes that listener's activity, then calls
 * DemoEntry.show().
 */
package com.netease.intelligent.host.modules.demo

import io.reactivex.functions.Consumer

internal class CoverMaskTimerConsumer(private val outer: CoverMaskClickListener) : Consumer<Long> {
    override fun accept(t: Long) {
        outer.activity.finish()
        DemoEntry.show()
    }
}
