/*
 * Lets only those network events whose isConnected is true pass the setup flow's network filter.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.StateListenerService.NetworkEvent
import io.reactivex.functions.Predicate

internal object SetupWifiConnectedPredicate : Predicate<NetworkEvent> {
    override fun test(event: NetworkEvent): Boolean = event.isConnected
}
