/*
 * Runs synchronously in subscribe: it asks the activity's setup helper to leave soft-AP mode, then
 * emits a single true.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

/**
 * 退出softap模式
 */
internal class ExitSoftSource(private val owner: SwitchUsefulNetworkFunction) :
        FlowableOnSubscribe<Boolean> {
    override fun subscribe(emitter: FlowableEmitter<Boolean>) {
        L.debug("WifiBindActivity", "exit soft")
        owner.activity.mSetupApHelper.exitSoft()
        // Only onNext is sent, never onComplete, so this stream stays open until it is cancelled,
        // for example by losing an amb race.
        emitter.onNext(true)
    }
}
