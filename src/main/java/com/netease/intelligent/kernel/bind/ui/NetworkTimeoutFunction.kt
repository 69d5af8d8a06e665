/*
 * Turns the five-second timer tick into a failure. It logs the timeout and returns a publisher
 * that errors with PhoneNetworkErrorException, whose message says the phone could not switch to a
 * usable Wi-Fi network.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.bind.util.PhoneNetworkErrorException
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

internal object NetworkTimeoutFunction : Function<Long, Publisher<out String>> {
    override fun apply(it: Long): Publisher<out String> {
        L.debug("WifiBindActivity", "listen network timeout")
        return Flowable.error(PhoneNetworkErrorException("手机不能自动切换到可用Wifi网络"))
    }
}
