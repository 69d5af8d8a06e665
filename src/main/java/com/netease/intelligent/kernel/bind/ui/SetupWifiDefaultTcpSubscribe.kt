/*
 * Emission source for a TCP reachability check against the activity's mIp and mPort, used by
 * SetupWifiRetryFlow.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.bind.util.TcpHelper
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import java.io.IOException
import java.net.ConnectException

internal class SetupWifiDefaultTcpSubscribe(
    private val parent: SetupWifiRetryFlow
) : FlowableOnSubscribe<String> {
    @Throws(IOException::class)
    override fun subscribe(emitter: FlowableEmitter<String>) {
        // When mIs3irobotics is false, nothing is emitted and no terminal event is sent.
        if (parent.activity.mIs3irobotics) {
            L.debug("WifiBindActivity", "try tcp connect")
            val connected = TcpHelper.tryConnect(parent.activity.mIp, parent.activity.mPort)
            L.debug("WifiBindActivity", "tcp connected")
            // Anything but true counts as failure; a success emits a single empty string and does
            // not complete.
            if (connected == true) {
                emitter.onNext("")
            } else {
                emitter.onError(ConnectException("tcp连接失败"))
            }
        }
    }
}
