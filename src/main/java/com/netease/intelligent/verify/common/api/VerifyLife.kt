/*
 * Registers VerifyApiImpl as the VerifyApi when the component initializes, and seeds the verify
 * settings when the stored settings are empty. The remaining lifecycle stages do nothing.
 */
package com.netease.intelligent.verify.common.api

import com.netease.intelligent.components.verify.VerifyApi
import com.netease.intelligent.hub.ComponentLife
import com.netease.intelligent.kernel.store.verify.SettingVerifyService

class VerifyLife : ComponentLife() {

    override fun onInitialize() {
        registerApi(VerifyApi::class, VerifyApiImpl())
        // The password and fingerprint settings are made once, on the first start.
        if (SettingVerifyService.getSync(null).isEmpty()) {
            SettingVerifyService.initSettingVerifyConf()
        }
    }

    override fun onDepend() {
    }

    override fun onExecute() {
    }

    override fun onDestroy() {
    }
}
