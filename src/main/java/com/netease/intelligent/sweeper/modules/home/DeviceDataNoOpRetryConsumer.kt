/*
 * Also ignores device data, and is subscribed after the OTA status query fails.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.model.SweeperDeviceData
import io.reactivex.functions.Consumer

internal object DeviceDataNoOpRetryConsumer : Consumer<SweeperDeviceData> {
    override fun accept(data: SweeperDeviceData) {}
}
