/*
 * Runs the Midea variant of configure-and-bind for a WifiBindActivity, together with a progress
 * countdown. Without skipConfig it loads the product when an id is known and joins the device's
 * soft AP if the phone is not already on it. It then calls setupWifiMidea with a lambda that runs
 * bindMidea. With skipConfig it calls bindMidea directly. Either way the bar gets a starting
 * value, and a one-second countdown aborts MideaManager and shows the fail dialog when time runs
 * out.
 */
package com.netease.intelligent.kernel.bind.ui

import androidx.lifecycle.Lifecycle
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.vender.midea.MideaManager
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

internal class WifiBindActivityConfigAndBindMidea(private val activity: WifiBindActivity, private val skipConfig: Boolean) : () -> Unit {
    override fun invoke() {
        activity.mCountDownDisposable?.dispose()
        var progress = 0
        val max = activity.mShowInitPageTimeSecond.toInt() + 100
        if (!skipConfig) {
            var flow: Flowable<*> = Flowable.just(true).bindUntilEvent(activity.life, Lifecycle.Event.ON_DESTROY)
            if (activity.mProductId > -1)
                flow = activity.getProduct(flow)
            L.debug("WifiBindActivity", "current wifi -> ${activity.mWifiHelper.connectionSsid}")
            if (!activity.isSoftApOfEquip(activity.mWifiHelper.connectionSsid)) {
                flow = flow
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        activity.mProcessFragmentWifi.curStatus = BaseWifiBindProcessFragment.Status.CONNECTING
                    }.flatMap {
                        activity.connectSoftApOfEquip(false)
                    }
                    .doOnNext {
                        // Keeps the SSID from the scan result that connectSoftApOfEquip emitted.
                        activity.mScanedMideaSsid = it.SSID
                    }
            } else progress += 5

            flow = flow.observeOn(AndroidSchedulers.mainThread())
                .map {
                    activity.mProcessFragmentWifi.curStatus = BaseWifiBindProcessFragment.Status.NETWORK_SETTING
                    activity.setupWifiMidea {
                        activity.bindMidea()
                    }
                }
            // This subscription is not stored, so only the lifecycle binding ends it. Errors go to
            // handleError first and are then logged.
            flow.observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    activity.handleError(it)
                }
                .subscribe({ }, { L.exception(it) })
        } else {
            // skipConfig starts 65 ticks in. With max 165, the bar opens at 65*100/165, which is
            // 39 after integer division.
            progress += 65
            activity.bindMidea()
        }
        // This uses integer math. Progress 5 and max 160 give 500/160, which is 3.
        activity.mProcessFragmentWifi.setProgress(progress * 100 / max)
        // Ticks once per second until the remaining time runs out, updating the progress bar
        activity.mCountDownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .take((max - progress + 1).toLong())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it + progress >= max) {
                    L.debug("WifiBindActivity", "CountDown Timeout")
                    activity.mProcessFragmentWifi.setProgress(null)
                    activity.mCountDownDisposable?.dispose()
                    // Unlike the default flow, a timeout here also calls MideaManager.abort before
                    // the fail dialog.
                    MideaManager.abort()
                    activity.showSetupFailDialog(-1)
                } else {
                    activity.mProcessFragmentWifi.setProgress(((it + progress).toFloat() / max * 100).toInt())
                }
            }
    }
}
