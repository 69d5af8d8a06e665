/*
 * Builds, for one equipment SN, the stream that sends the Wi-Fi SSID and password to the device
 * and decides the outcome. Flowable.ambArray subscribes to three sources and follows whichever
 * signals first, item or error, cancelling the other two. The first source is the send emitter on
 * a new thread. The second is the first connected network event whose Wi-Fi is not the device's
 * soft AP, which then resolves the SN. The third is a 35-second timer that ends in a timeout
 * error.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.StateListenerService
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

/**
 * 发送ssid、pwd到AP设备，并收到AP断开的广播，判断sn有效性
 *
 */
internal class SetupWifiNetworkFlow(
    val activity: WifiBindActivity, val ssid: String, val password: String
) : Function<String, Publisher<out String>> {
    override fun apply(equipSn: String): Publisher<out String> =
            //provide stream of strings
            Flowable.ambArray(
                // WiFi配网 + TCP/UDP配网 ='发送ssid/pwd部分'
                Flowable.create(SetupWifiSendEmitter(this,equipSn), BackpressureStrategy.BUFFER)
                    .subscribeOn(Schedulers.newThread()),
                //监听网络 + 是否连接 + softAp +
                // 当发送ssid/pwd之后，AP会自动断开，此时获取到的sn才有效
                // 即sendSsidPwd-TCP返回状态为成功，AP自动断开。
                StateListenerService.listenNetwork()
                    .doOnNext(SetupWifiNetworkLogger)
                    .filter(SetupWifiConnectedPredicate)
                    .filter(SetupWifiNotSoftApPredicate(this))
                    .take(1)
                    .flatMap(SetupWifiSnResolver(this,equipSn)),
                Flowable.timer(35, TimeUnit.SECONDS, Schedulers.newThread())
                    .flatMap(SetupWifiTimeoutHandler(this))
            )
}
