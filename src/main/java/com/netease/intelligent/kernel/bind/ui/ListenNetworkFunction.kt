/*
 * Races a stream of network events against a five-second timer and returns whichever publisher
 * signals first. The event branch logs every event and keeps connected ones whose current Wi-Fi
 * SSID is not the device's soft AP. It takes the first such event and maps it to the stored sn.
 * The timer branch moves to the main thread and turns the tick into a PhoneNetworkErrorException.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.StateListenerService
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

/**
 * 监听网络状态,获取到有网事件则返回当前设备的sn。否则5秒后超时退出
 */
internal class ListenNetworkFunction(val activity: WifiBindActivity, val sn: String) :
        Function<Boolean, Publisher<out String>> {
    override fun apply(it: Boolean): Publisher<out String> {
        // ambArray cancels the losing branch after the first signal. A matching connected event at
        // 2 seconds therefore yields sn and the timer never fires. The Boolean input is unused.
        return Flowable.ambArray(StateListenerService.listenNetwork()// 监听网络情况
                .doOnNext(LogNetworkEvent)
                .filter(ConnectedEventFilter)
                .filter(NotSoftApFilter(this))
                .take(1) // 取第一条
                .flatMap(NetworkEventToSn(this)), // 如果收到正确的Connected事件，立刻返回成功。
                //5秒后超时取消
                Flowable.timer(5, TimeUnit.SECONDS, Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(NetworkTimeoutFunction)
        )
    }
}
