/*
 * Tick handler for an OTA status timer: each Long tick asks the SweeperManager singleton for the
 * OTA status and handles the result on the main thread with the success and error consumers.
 */
package com.netease.intelligent.sweeper.modules.util

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class OtaStatusTimerConsumer constructor(val manager : SweeperManager) : Consumer<Long> {
    override fun accept(l : Long) {
        SweeperManager.get().getOtaStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        OtaStatusSuccessConsumer(this),
                        OtaStatusErrorConsumer(this))
    }
}
