/*
 * An Rx map step that ignores its input and sets the Wi-Fi process fragment to network setting. It
 * then calls setupWifiTuya with a lambda that runs bindTuya.
 */
package com.netease.intelligent.kernel.bind.ui

import io.reactivex.functions.Function

internal class ConfigAndBindTuyaMapper(private val outer: ConfigAndBindTuyaAction) : Function<Any, Unit> {
    override fun apply(it: Any) {
        outer.activity.mProcessFragmentWifi.curStatus = BaseWifiBindProcessFragment.Status.NETWORK_SETTING
        outer.activity.setupWifiTuya { outer.activity.bindTuya() }
    }
}
