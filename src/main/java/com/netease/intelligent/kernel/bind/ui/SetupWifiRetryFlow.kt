package com.netease.intelligent.kernel.bind.ui

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher

//配网TCP/UDP通信响应处理  1
internal class SetupWifiRetryFlow (val activity: WifiBindActivity) : Function<Boolean, Publisher<out String>> {
    /**
     * The Boolean is ignored. Since subscribeOn sits before retryWhen, every retry runs
     * SetupWifiDefaultTcpSubscribe again on a fresh thread.
     */
    override fun apply(it: Boolean): Publisher<out String> =
        Flowable.create(SetupWifiDefaultTcpSubscribe(this), BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.newThread()) //让Flowable.create()立即返回，并开启新的线程完成create刚才的工作。
            .retryWhen(SetupWifiRetryHandler)
}
