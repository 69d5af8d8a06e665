/*
 * Hub lifecycle for the host component: it declares Kernel, Hybrid and QRCode as dependencies and
 * registers HostApiImpl as the HostApi implementation during initialize; execute and destroy are
 * empty.
 */
package com.netease.intelligent.host.api

import com.netease.intelligent.components.host.HostApi
import com.netease.intelligent.components.hybrid.Hybrid
import com.netease.intelligent.components.kernel.Kernel
import com.netease.intelligent.components.qrcode.QRCode
import com.netease.intelligent.hub.ComponentLife

class HostLife : ComponentLife() {

    override fun onDepend() {
        depend(Kernel::class)
        depend(Hybrid::class)
        depend(QRCode::class)
    }

    override fun onInitialize() {
        registerApi(HostApi::class, HostApiImpl())
    }

    override fun onExecute() {

    }

    override fun onDestroy() {

    }

}
