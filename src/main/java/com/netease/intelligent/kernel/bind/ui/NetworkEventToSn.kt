/*
 * Maps any network event to a one-item publisher of the owning ListenNetworkFunction's sn. The
 * event itself is ignored, so only its arrival matters.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.StateListenerService
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

internal class NetworkEventToSn(private val owner: ListenNetworkFunction) :
        Function<StateListenerService.NetworkEvent, Publisher<out String>> {
    override fun apply(it: StateListenerService.NetworkEvent): Publisher<out String> {
        return Flowable.just(owner.sn)
    }
}
