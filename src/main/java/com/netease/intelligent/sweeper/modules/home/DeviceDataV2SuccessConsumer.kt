/*
 * Stores a received MemoryMaps on the activity and on the SweeperManager singleton, then re-runs
 * the activity's full-info update when full info exists.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L
import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

internal class DeviceDataV2SuccessConsumer(
    private val outer: DeviceDataConsumer
) : Consumer<MemoryMaps> {
    override fun accept(t: MemoryMaps) {
        outer.activity.mMemoryMaps = t

        // update SweeperManager
        SweeperManager.get().mMemoryMaps = outer.activity.mMemoryMaps
        // Skipped when mFullInfo is null; the update is observed on the Android main thread, its
        // values are ignored and its errors go to L.exception.
        SweeperManager.get().mFullInfo?.let {
            outer.activity.updateFullInfo(it, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { },
                    L::exception
                )
        }
    }
}
