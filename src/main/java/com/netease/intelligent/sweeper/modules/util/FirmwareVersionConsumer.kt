/*
 * Compares the firmware version in sweeper settings with the last version stored for this device,
 * and on a change fetches OTA info and hands it to OtaInfoDialogConsumer on the main thread.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.util.OtaUtil
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.SweeperSettingData

import code.solution.base.CustomContext

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class FirmwareVersionConsumer(val owner: OtaInfoConsumer,
                              val equip: Equip
) : Consumer<SweeperSettingData> {
    override fun accept(data: SweeperSettingData) {
        val latestVersion = data.firmwareVersion
        val manager = SharedPrefsManager.getInstance(owner.context as CustomContext)
        // OtaInfoDialogConsumer builds this same per-device key, so a change to its format must be
        // made in both places.
        val key = String.format("LAST_FIRMWARE_VERSION_%s", equip.id)
        val oldVersion = manager.getString(key)
        // The first known version is only stored; a later change shows the update dialog
        if (oldVersion.isNullOrEmpty()) {
            manager.setString(key, latestVersion)
            return
        }
        if (oldVersion != latestVersion) {
            // The new version is saved only once the info arrives, so a failed lookup is tried
            // again on the next check.
            OtaUtil.getInfo(SweeperConfig.productId, latestVersion, "0")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(OtaInfoDialogConsumer(this, latestVersion), OtaDialogErrorLogger)
        }
    }
}
