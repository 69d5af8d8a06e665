/*
 * Success path of the OTA status poll: once the manager's mFullInfo reports that OTA is no longer
 * updating, it stops polling by disposing and clearing mOTAUpdatingDisposable.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.firmware.model.OtaResponse

import io.reactivex.functions.Consumer

class OtaStatusSuccessConsumer constructor(private val outer : OtaStatusTimerConsumer) : Consumer<OtaResponse> {
    override fun accept(response : OtaResponse) {
        if (!outer.manager.mFullInfo!!.isOTAUpdating) {
            outer.manager.mOTAUpdatingDisposable?.dispose()
            outer.manager.mOTAUpdatingDisposable = null
        }
    }
}
