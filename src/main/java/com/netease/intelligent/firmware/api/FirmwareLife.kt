/*
 * Hub lifecycle for the firmware component: it declares Kernel as a dependency, then registers
 * FirmwareApiImpl as the FirmwareApi implementation at initialize; execute and destroy do nothing.
 */
package com.netease.intelligent.firmware.api

import com.netease.intelligent.components.firmware.FirmwareApi
import com.netease.intelligent.components.kernel.Kernel
import com.netease.intelligent.hub.ComponentLife

class FirmwareLife : ComponentLife() {

    override fun onDepend() {
        depend(Kernel::class)
    }

    override fun onInitialize() {
        registerApi(FirmwareApi::class, FirmwareApiImpl())
    }

    override fun onExecute() {

    }

    override fun onDestroy() {

    }

}
