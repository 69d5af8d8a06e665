/*
 * Builds the default configure-and-bind chain for a WifiBindActivity and starts a countdown that
 * drives its progress bar. The chain starts from one true item tied to the activity lifecycle. It
 * then takes one of three routes: BLE provisioning when mIsFromBle is set, a network switch when
 * skipConfig is set, or else joining the soft AP, reading the SN and setting up Wi-Fi. Every
 * route, plus an extra setup step for 3i robotics devices, ends in bindDefault, whose result goes
 * to handleSuccess. The countdown is a separate subscription and shows the fail dialog when time
 * runs out.
 */
package com.netease.intelligent.kernel.bind.ui

import android.net.wifi.WifiInfo
import androidx.lifecycle.Lifecycle
import com.netease.intelligent.base.util.L
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

internal class WifiBindActivityConfigAndBindDefault(
    private val activity: WifiBindActivity,
    private val skipConfig: Boolean
) : () -> Unit {
    override fun invoke() {
        // Stops any countdown left from an earlier call, so that an older timer no longer writes
        // to the progress bar.
        activity.mCountDownDisposable?.dispose()
        var progress = 0
        // max is the timeout in one-second ticks. For example, mShowInitPageTimeSecond of 60 gives
        // 160.
        val max = activity.mShowInitPageTimeSecond.toInt() + 100
        // defer with just emits one true per subscription, and bindUntilEvent ends the chain when
        // the activity is destroyed.
        var flow: Flowable<*> = Flowable
            .defer { Flowable.just(true) }
            .bindUntilEvent(activity.life, Lifecycle.Event.ON_DESTROY)
        when {
            activity.mIsFromBle -> {
                // Only product ids above -1 wrap the flow with getProduct.
                if (activity.mProductId > -1) {
                    flow = activity.getProduct(flow)
                }
                // mProduct is read now, while the chain is being built, not after getProduct's
                // step emits. When it is null, the BLE route adds no steps and goes straight to
                // the bind.
                val bleConfig = activity.mProduct?.decryptedBleConfig()
                if (bleConfig != null) {
                    flow = flow
                        .doOnNext { activity.mProcessFragmentWifi.curStatus = BaseWifiBindProcessFragment.Status.CONNECTING }
                        .map { bleConfig }
                        .flatMap {
                            // The !! on mac or authRand runs inside flatMap, so a null value
                            // becomes an error on the chain and reaches handleError.
                            activity.mBleClient.initPeerByMac(bleConfig.mac!!, bleConfig.authRand!!)
                            activity.mBleClient.connect(false, 6)
                        }
                        .delay(2, TimeUnit.SECONDS)
                        .flatMap { activity.mBleClient.setupProd(bleConfig.productKey!!, bleConfig.productSecret!!) }
                        .doOnNext { activity.bindTuya() }
                }
            }
            skipConfig -> {
                // Starting 50 ticks in shortens the countdown. With max 160 it takes 111 ticks,
                // and the first tick shows 50/160, which is 31%.
                progress += 50
                val wifiInfo: WifiInfo? = activity.mWifiHelper.connectionWifiInfo
                val ssid: String? = activity.mWifiHelper.getSsid(wifiInfo)
                // The switch runs only while the phone is on the device's AP. Otherwise the chain
                // just emits true.
                if (activity.isSoftApOfEquip(ssid)) {
                    flow = flow.flatMap(SwitchUsefulNetworkFunction(activity))
                }
            }
            else -> {
                if (activity.mProductId > -1) {
                    flow = activity.getProduct(flow)
                }
                L.debug("WifiBindActivity", "current wifi -> ${activity.mWifiHelper.connectionSsid}")
                // The phone joins the device's AP first only when it is not already connected to
                // it.
                if (!activity.isSoftApOfEquip(activity.mWifiHelper.connectionSsid)) {
                    flow = flow
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            activity.mProcessFragmentWifi.curStatus = BaseWifiBindProcessFragment.Status.CONNECTING
                        }
                        .flatMap {
                            activity.connectSoftApOfEquip(true)
                        }
                }
                flow = flow
                    // SN: 3i robotics devices answer over TCP (their SN then comes with the send), the
                    // others over UDP.
                    .flatMap { if (activity.mIs3irobotics) SetupWifiRetryFlow(activity).apply(true) else activity.readSn() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        activity.mProcessFragmentWifi.curStatus = BaseWifiBindProcessFragment.Status.NETWORK_SETTING
                        activity.setupWifi()
                    }
                    .flatMap(SetupWifiNetworkFlow(activity, activity.mWifiSsid!!, activity.mWifiPassword ?: ""))
            }
        }
        // This is appended after whichever route ran, including the BLE and skipConfig routes.
        if (activity.mIs3irobotics) {
            flow = flow
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    activity.mProcessFragmentWifi.curStatus = BaseWifiBindProcessFragment.Status.NETWORK_SETTING
                    activity.setupWifi()
                }
                .flatMap(SwitchUsefulNetworkFunction(activity))
        }
        // The bind runs on every path. Errors reach handleError before the subscriber logs them.
        activity.mBindDisposable = flow
            .flatMap { activity.bindDefault() }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(HandleErrorReference(activity))
            .subscribe({ activity.handleSuccess(it) }, { L.exception(it) })
        // Ticks once per second until the remaining time runs out, updating the progress bar
        activity.mCountDownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .take((max - progress + 1).toLong())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Ticks count from 0. With progress 0 and max 160, tick 160 is the last one take
                // lets through and triggers the timeout. Earlier ticks set the bar, so tick 80
                // gives 50%.
                if (it + progress >= max) {
                    L.debug("WifiBindActivity", "CountDown Timeout")
                    activity.mProcessFragmentWifi.setProgress(null)
                    activity.mCountDownDisposable?.dispose()
                    activity.showSetupFailDialog(-1)
                } else {
                    activity.mProcessFragmentWifi.setProgress(((it + progress).toFloat() / max * 100).toInt())
                }
            }
    }
}
