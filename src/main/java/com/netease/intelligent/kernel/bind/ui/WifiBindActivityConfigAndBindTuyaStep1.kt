package com.netease.intelligent.kernel.bind.ui

import io.reactivex.functions.Consumer

/**
 * Sets the process screen to CONNECTING; the emitted item is ignored.
 */
internal class WifiBindActivityConfigAndBindTuyaStep1(private val outer: WifiBindActivityConfigAndBindTuya) : Consumer<Any> {
    override fun accept(t: Any) {
        outer.activity.mProcessFragmentWifi.setCurStatus(BaseWifiBindProcessFragment.Status.CONNECTING)
    }
}
