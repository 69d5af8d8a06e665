/*
 * An RxJava error callback that sets the outer consumer's activity to NetworkError status, then
 * passes the Throwable to L.exception.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L
import io.reactivex.functions.Consumer

internal class DeviceDataV2ErrorConsumer(
    private val outer: DeviceDataConsumer
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        outer.activity.updateStatus(HomeActivity.Status.NetworkError)
        L.exception(t)
    }
}
