/*
 * Side-effect consumer that passes each batch of near-user responses to L.debug, tagged "bufferT"
 * and followed by the list's string form.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.base.util.L
import com.netease.intelligent.scales.modules.bluetooth.packages.UserNearResponse

import io.reactivex.functions.Consumer

internal object ListenNearUserLogConsumer : Consumer<List<UserNearResponse>> {
    override fun accept(nears: List<UserNearResponse>) {
        L.debug("bufferT, $nears")
    }
}
