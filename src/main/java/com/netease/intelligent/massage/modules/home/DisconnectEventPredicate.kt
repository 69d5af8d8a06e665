/*
 * Lets only disconnect events through a filter: test is true just for ConnectEvent.Disconnect and
 * false for every other event.
 */
package com.netease.intelligent.massage.modules.home

import com.netease.intelligent.massage.manager.MassageWorker
import io.reactivex.functions.Predicate

internal object DisconnectEventPredicate : Predicate<MassageWorker.ConnectEvent> {

    override fun test(event: MassageWorker.ConnectEvent): Boolean {
        return event == MassageWorker.ConnectEvent.Disconnect
    }
}
