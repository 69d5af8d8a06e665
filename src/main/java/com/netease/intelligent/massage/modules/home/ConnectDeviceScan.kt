/*
 * Scans for a device and connects to the one the scan reports, updating the activity's masks at
 * each step; a failure in either the scan or the connect ends in a failure alert.
 */
package com.netease.intelligent.massage.modules.home

import com.netease.intelligent.base.util.L
import com.netease.intelligent.massage.R
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class ConnectDeviceScan(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        activity.showLoadingMask(R.string.massage_home_scanning, false)

        activity.mWorker.scan({ device ->
            activity.showLoadingMask(R.string.massage_home_connecting, false)
            activity.mWorker.connect(device, {
                // The success mask is shown when the timer is subscribed; after the 500 ms delay,
                // switched to the main thread, the mask changes to syncing and device data is
                // fetched.
                Flowable.timer(500, TimeUnit.MILLISECONDS, Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe {
                            activity.showSuccMask(R.string.massage_home_connect_success)
                        }
                        .subscribe({
                            activity.showLoadingMask(R.string.massage_home_syncing, false)
                            activity.getDeviceData()
                        }, L::exception)

                // Runs right after the timer is subscribed, before the 500 ms delay ends.
                activity.updateConnectSuccess()

                activity.listenDeviceData()
            }, {
                activity.hideLoadingMask()
                activity.showAlertMask(R.string.massage_home_connect_fail)
            })
        }, {
            activity.hideLoadingMask()
            activity.showAlertMask(R.string.massage_home_connect_fail)
        })
    }
}
