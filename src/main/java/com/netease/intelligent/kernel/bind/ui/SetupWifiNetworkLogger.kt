/*
 * Logs each network event's active network info before any filtering, so every event seen during
 * the send stage is recorded.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.StateListenerService.NetworkEvent
import io.reactivex.functions.Consumer

internal object SetupWifiNetworkLogger : Consumer<NetworkEvent> {
    override fun accept(event: NetworkEvent) {
        L.debug("WifiBindActivity", "send ssid/pwd，listen network -> ${event.activeNetworkInfo}")
    }
}
