/*
 * Last step of the OTA check: once release info arrives, it saves latestVersion as this device's
 * last seen version and opens the firmware update dialog with the info content.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.firmware.FirmwareUpdateDialogActivity
import com.netease.intelligent.kernel.util.model.OtaInfo

import code.solution.base.CustomContext

import io.reactivex.functions.Consumer

class OtaInfoDialogConsumer(private val owner: FirmwareVersionConsumer,
                            private val latestVersion: String
) : Consumer<OtaInfo> {
    override fun accept(info: OtaInfo) {
        val manager = SharedPrefsManager.getInstance(owner.owner.context as CustomContext)
        val key = String.format("LAST_FIRMWARE_VERSION_%s", owner.equip.id)
        // Saving before the dialog opens means the same version does not prompt again on later
        // checks.
        manager.setString(key, latestVersion)
        owner.owner.context.startActivity(FirmwareUpdateDialogActivity.buildIntent(latestVersion, info.content))
    }
}
