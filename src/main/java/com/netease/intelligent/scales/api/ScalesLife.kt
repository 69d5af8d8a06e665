/*
 * Scales component lifecycle: declares Kernel, Hybrid and QRCode as dependencies, registers
 * ScalesApiImpl as ScalesApi, starts the Bluetooth connect service on execute, and on destroy
 * stops it and clears ScalesManager.
 */
package com.netease.intelligent.scales.api

import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.components.hybrid.Hybrid
import com.netease.intelligent.components.kernel.Kernel
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.components.qrcode.QRCode
import com.netease.intelligent.components.scales.ScalesApi
import com.netease.intelligent.hub.ComponentLife
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.scales.modules.bluetooth.connect.ConnectService
import com.netease.intelligent.scales.util.ScalesManager

class ScalesLife : ComponentLife() {

    override fun onDepend() {
        depend(Kernel::class)
        depend(Hybrid::class)
        depend(QRCode::class)
    }

    override fun onInitialize() {
        registerApi(ScalesApi::class, ScalesApiImpl())
    }

    override fun onExecute() {
        // 启动蓝牙服务
        IntelligentApplication.INSTANCE.let {
            it.startService(ConnectService.buildIntent(it, true))
            // When no user is logged in at launch, the Kernel API's login screen is opened with
            // the application as context.
            if (!Auth.isLogin(it)) {
                Hub.api(KernelApi::class).showLogin(it)
            }
        }
    }

    override fun onDestroy() {
        // 释放蓝牙服务
        IntelligentApplication.INSTANCE.let {
            // The stop intent is built with the same arguments as the start intent in onExecute,
            // so it names the same service.
            it.stopService(ConnectService.buildIntent(it, true))
            ScalesManager.clear()
        }
    }

}
