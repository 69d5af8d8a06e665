/*
 * Each item emitted here sets the activity's Wi-Fi bind progress fragment to CONNECTING.
 */
package com.netease.intelligent.kernel.bind.ui

import io.reactivex.functions.Consumer

internal class ConfigAndBindTuyaOnNext(private val outer: ConfigAndBindTuyaAction) : Consumer<Any> {
    /**
     * The item's value is never read; only its arrival matters.
     */
    override fun accept(t: Any) {
        outer.activity.mProcessFragmentWifi.curStatus = BaseWifiBindProcessFragment.Status.CONNECTING
    }
}
