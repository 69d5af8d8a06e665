/*
 * Maps each SweeperManager event to the manager's current full device info.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.model.SweeperDeviceData
import com.netease.intelligent.sweeper.modules.util.SweeperManager

import io.reactivex.functions.Function

object FullInfoMapper : Function<SweeperManager.Event, SweeperDeviceData?> {

    /**
     * Reads mFullInfo at call time and ignores the event. The result is null if it is unset.
     */
    override fun apply(it: SweeperManager.Event): SweeperDeviceData?
            = SweeperManager.get().mFullInfo
}
