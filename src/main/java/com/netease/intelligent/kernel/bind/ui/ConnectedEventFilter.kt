/*
 * Keeps only network events whose isConnected flag is true, so disconnect events never reach the
 * later filters or the mapping to sn.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.StateListenerService
import io.reactivex.functions.Predicate

internal object ConnectedEventFilter : Predicate<StateListenerService.NetworkEvent> {
    override fun test(event: StateListenerService.NetworkEvent): Boolean {
        return event.isConnected
    }
}
