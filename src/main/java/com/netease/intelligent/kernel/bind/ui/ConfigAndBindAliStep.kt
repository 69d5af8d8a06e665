/*
 * Starts two streams on WifiBindActivity: the bind chain, stored in mBindDisposable, and a
 * countdown that ticks once per second, stored in mCountDownDisposable. The old countdown is
 * disposed first, so only one countdown ticks at a time.
 */
package com.netease.intelligent.kernel.bind.ui

import androidx.lifecycle.Lifecycle
import com.netease.intelligent.base.util.L
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * 阿里云设备配网绑定：登录阿里云、发现设备热点、配网并绑定，同时以倒计时推进进度条
 */
class ConfigAndBindAliStep(internal val activity: WifiBindActivity) : () -> Unit {
    override fun invoke() {
        activity.mCountDownDisposable?.dispose()
        // For example, mShowInitPageTimeSecond 10 gives timeTotal 130; the take below lets ticks 0
        // through 130 pass, 131 in all.
        val timeTotal = activity.mShowInitPageTimeSecond.toInt() + 120
        // Bound to ON_DESTROY, so the chain stops with the activity.
        var flow: Flowable<Any> = Flowable.just<Any>(true).bindUntilEvent(activity.life, Lifecycle.Event.ON_DESTROY)
        // With a product id, the product is fetched before connecting.
        if (activity.mProductId > -1) {
            flow = activity.getProduct(flow).cast(Any::class.java)
        }
        // Errors reach handleError in doOnError, so the error subscriber below only logs them.
        activity.mBindDisposable = flow
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(ConnectingStatusConsumer(this))
            .flatMap(AliLoginFlowableMapper)
            .flatMap(SoftApDiscoveryStep(this))
            .flatMap(ConfigAndBindAli(activity))
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { activity.handleError(it) }
            .subscribe({ activity.handleSuccess(it) }, { L.debug(it) })
        activity.mCountDownDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .take(timeTotal.toLong() + 1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CountDownTickConsumer(this, timeTotal, 0))
    }
}
