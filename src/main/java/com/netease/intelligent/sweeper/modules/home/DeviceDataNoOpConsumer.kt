/*
 * Ignores the device data it receives, so a subscription needs no result handling.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.model.SweeperDeviceData
import io.reactivex.functions.Consumer

internal object DeviceDataNoOpConsumer : Consumer<SweeperDeviceData> {
    override fun accept(data: SweeperDeviceData) {}
}
