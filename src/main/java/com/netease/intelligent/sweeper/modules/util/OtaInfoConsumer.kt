/*
 * Runs the OTA check for one Equip: it fetches sweeper settings, observes them on the main thread
 * and passes them to FirmwareVersionConsumer, which reads this context.
 */
package com.netease.intelligent.sweeper.modules.util

import android.content.Context

import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.store.entry.Equip

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class OtaInfoConsumer(val context: Context) : Consumer<Equip> {
    override fun accept(equip: Equip) {
        SweeperManager.get().getSweeperSetting()
                .observeOn(AndroidSchedulers.mainThread())
                .handleAnyResponse(OtaServerExceptionPredicate)
                .subscribe(FirmwareVersionConsumer(this, equip), OtaInfoErrorLogger)
    }
}
