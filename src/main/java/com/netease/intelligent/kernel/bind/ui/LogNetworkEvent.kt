/*
 * Side-effect-only consumer that writes each network event's active network info to the debug log
 * and leaves the stream unchanged.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.StateListenerService
import io.reactivex.functions.Consumer

internal object LogNetworkEvent : Consumer<StateListenerService.NetworkEvent> {
    override fun accept(event: StateListenerService.NetworkEvent) {
        L.debug("WifiBindActivity", "listen network -> ${event.activeNetworkInfo}")
    }
}
