/*
 * Runs when the 35-second timer in SetupWifiNetworkFlow fires first. It leaves soft-AP mode
 * through exitSoft and then ends the stream with SetupNetworkTimeoutException.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.bind.util.SetupNetworkTimeoutException
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

internal class SetupWifiTimeoutHandler(private val flow: SetupWifiNetworkFlow) : Function<Long, Publisher<out String>> {
    override fun apply(it: Long): Publisher<out String> {
        L.debug("WifiBindActivity", "send ssid/pwd timeout")
        flow.activity.mSetupApHelper.exitSoft()
        return Flowable.error<String>(SetupNetworkTimeoutException("发送SSID/PWD超时"))
    }
}
