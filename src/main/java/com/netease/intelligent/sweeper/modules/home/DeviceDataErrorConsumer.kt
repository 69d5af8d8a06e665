/*
 * Decides what happens when fetching device data fails. One server code leads to an offline
 * placeholder updated from the OTA status; any other error is logged and the screen is switched to
 * the network-error state.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.model.ServerException
import com.netease.intelligent.base.util.L
import com.netease.intelligent.sweeper.model.SweeperDeviceData
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

internal class DeviceDataErrorConsumer(private val activity: HomeActivity) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // Server code -14: keep an offline placeholder and refresh it with the OTA status
        if (e is ServerException && e.response.code == -14) {
            SweeperManager.get().mFullInfo = SweeperDeviceData()
                    .also { it.isOnline = false }
            SweeperManager.get().getOtaStatus()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        SweeperManager.get().mFullInfo?.apply {
                            // An mcuStatus of 1 sets the updating flag, and any other value clears
                            // it.
                            isOTAUpdating = it.mcuStatus == 1
                        }
                        // The placeholder reaches the activity whether or not the OTA query
                        // succeeds, so the home screen shows an offline device in both cases.
                        activity.updateFullInfo(SweeperManager.get().mFullInfo!!, true)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(DeviceDataNoOpConsumer, L::exception)
                    }, {
                        // When the OTA query fails, isOTAUpdating keeps whatever value
                        // SweeperDeviceData() gave it, and the error is logged only after the
                        // update is subscribed.
                        activity.updateFullInfo(SweeperManager.get().mFullInfo!!, true)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(DeviceDataNoOpRetryConsumer, L::exception)
                        L.exception(it)
                    })
        } else {
            L.exception(e)
            // This also covers ServerExceptions with any other code, not only non-server failures.
            activity.updateStatus(HomeActivity.Status.NetworkError)
        }
    }
}
