/*
 * Whatever item arrives, puts the step activity's process fragment into the CONNECTING status; the
 * item itself is never read.
 */
package com.netease.intelligent.kernel.bind.ui

import io.reactivex.functions.Consumer

class ConnectingStatusConsumer(private val step: ConfigAndBindAliStep) : Consumer<Any> {

    override fun accept(it: Any?) {
        step.activity.mProcessFragmentWifi.curStatus = BaseWifiBindProcessFragment.Status.CONNECTING
    }
}
