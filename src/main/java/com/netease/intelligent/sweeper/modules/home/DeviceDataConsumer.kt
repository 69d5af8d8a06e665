/*
 * Takes a freshly fetched device snapshot and stores it in SweeperManager as the full info. It
 * then asks the home activity to fetch order data, asks for the pending map, and branches on
 * protocol version. For version 2 it loads memory maps and hands the results to the V2 success and
 * error consumers. Otherwise it pushes the snapshot straight into the activity's full-info update.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.sweeper.model.SweeperDeviceData
import com.netease.intelligent.sweeper.modules.util.PendingMapUtil
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.util.SweeperStatusUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

internal class DeviceDataConsumer(internal val activity: HomeActivity) : Consumer<SweeperDeviceData> {

    override fun accept(data: SweeperDeviceData) {
        SweeperManager.get().mFullInfo = data
        activity.handleFetchOrderData()
        PendingMapUtil.getPendingMap(activity)
        if (SweeperStatusUtil.isProtocolVersion2()) {
            // Results arrive on the main thread, and both V2 consumers get this consumer as their
            // reference instead of the activity.
            SweeperManager.get().getMemoryMaps().handleAnyResponse(MemoryMapsErrorFilter)
                    .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(DeviceDataV2SuccessConsumer(this@DeviceDataConsumer), DeviceDataV2ErrorConsumer(this@DeviceDataConsumer))
        } else {
            activity.updateFullInfo(data, true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(DeviceDataSuccessConsumer, L::exception)
        }
    }

}
