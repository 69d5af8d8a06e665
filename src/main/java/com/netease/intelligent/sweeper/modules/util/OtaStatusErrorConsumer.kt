/*
 * Error path of the OTA status poll: it stops polling by disposing and clearing the manager's
 * mOTAUpdatingDisposable, then logs the throwable.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.util.L

import io.reactivex.functions.Consumer

class OtaStatusErrorConsumer constructor(private val outer : OtaStatusTimerConsumer) : Consumer<Throwable> {
    override fun accept(e : Throwable) {
        outer.manager.mOTAUpdatingDisposable?.dispose()
        outer.manager.mOTAUpdatingDisposable = null
        L.exception(e)
    }
}
