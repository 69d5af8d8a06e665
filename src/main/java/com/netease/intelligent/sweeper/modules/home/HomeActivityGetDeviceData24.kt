/*
 * Accepts each SweeperDeviceData and discards it without any effect.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.model.SweeperDeviceData
import io.reactivex.functions.Consumer

internal object HomeActivityGetDeviceData24 : Consumer<SweeperDeviceData> {
    override fun accept(t: SweeperDeviceData) {
        // do nothing
    }
}
