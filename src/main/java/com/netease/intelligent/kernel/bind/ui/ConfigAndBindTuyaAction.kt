/*
 * Starts Wi-Fi configuration and Tuya binding for WifiBindActivity, and runs a one-second progress
 * countdown alongside it. When configuration is not skipped, a Flowable may first fetch the
 * product. In "ap" mode, while the phone is not yet on the device's soft AP, it also runs
 * ConfigAndBindTuyaOnNext and ConfigAndBindTuyaFlatMap. It then maps through
 * ConfigAndBindTuyaMapper on the main thread. When configuration is skipped, bindTuya is called
 * directly. Both paths share timePassed, a head start in seconds that the progress consumer adds
 * to every tick.
 */
package com.netease.intelligent.kernel.bind.ui

import androidx.lifecycle.Lifecycle
import com.netease.intelligent.base.util.L
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

class ConfigAndBindTuyaAction(
    internal val activity: WifiBindActivity,
    private val skipConfig: Boolean
) : () -> Unit {
    override fun invoke() {
        activity.mCountDownDisposable?.dispose()//取消原来的动画
        var sendFlowable: Flowable<Any>
        // Ref.IntRef lets ConfigAndBindTuyaProgressConsumer read this same counter after invoke
        // returns.
        val timePassed = Ref.IntRef()
        timePassed.element = 0
        // mShowInitPageTimeSecond is truncated to Int first; for example, 5 gives a total of 125
        // seconds.
        val timeTotal = activity.mShowInitPageTimeSecond.toInt() + 120
        if (!skipConfig) {
            // bindUntilEvent ends the chain when the activity reaches ON_DESTROY.
            sendFlowable = Flowable.just<Any>(true).bindUntilEvent(activity.life, Lifecycle.Event.ON_DESTROY)
            // Only a product id of 0 or more triggers getProduct; the cast keeps the variable
            // typed as Flowable<Any>.
            if (activity.mProductId > -1) {
                sendFlowable = activity.getProduct(sendFlowable).cast(Any::class.java)
            }
            L.debug("WifiBindActivity", "current wifi -> ${activity.mWifiHelper.connectionSsid}")
            if (activity.mWifiConfigMode == "ap") {
                if (!activity.isSoftApOfEquip(activity.mWifiHelper.connectionSsid)) {
                    sendFlowable =
                            sendFlowable
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext(ConfigAndBindTuyaOnNext(this))
                                    .flatMap(ConfigAndBindTuyaFlatMap(this))
                } else {
                    // When the phone is already on the device's soft AP, the extra steps are
                    // skipped and the bar starts 5 seconds ahead.
                    timePassed.element += 5
                }
            }
            sendFlowable.observeOn(AndroidSchedulers.mainThread()).map(ConfigAndBindTuyaMapper(this)).observeOn(
                AndroidSchedulers.mainThread()).doOnError(ConfigAndBindTuyaOnError(this)).subscribe(
                ConfigAndBindTuyaOnSuccess,
                Consumer { ConfigAndBindTuyaLogError(L).invoke(it) }
            )
        } else {
            // Skipping configuration starts the bar 95 seconds ahead and binds at once.
            timePassed.element += 95
            activity.bindTuya()
        }
        // This is integer math, so with a total of 125, 95 * 100 / 125 gives 76.
        activity.mProcessFragmentWifi.setProgress(timePassed.element * 100 / timeTotal)
        // Ticks count from 0, and take limits them to the remaining seconds plus the final tick;
        // e.g. 125 - 5 gives 121 ticks.
        activity.mCountDownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .take(timeTotal - timePassed.element.toLong() + 1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ConfigAndBindTuyaProgressConsumer(this, timeTotal, timePassed)
            )//开启一个进度条动画
    }

}
