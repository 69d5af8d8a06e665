/*
 * RxJava Consumer whose accept takes device data and performs no action with it.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.model.SweeperDeviceData

import io.reactivex.functions.Consumer

object DeviceDataSuccessConsumer : Consumer<SweeperDeviceData> {

    override fun accept(t: SweeperDeviceData?) {

    }
}
