/*
 * Initialises the IoT SDK for the given application, with debug mode following whether the app is
 * debuggable and the product scope set to all products.
 */
package com.netease.intelligent.hybrid.ali

import com.aliyun.iot.aep.sdk.IoTSmart
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.netease.intelligent.base.util.MiscUtils

object AliIotManager {
    fun init(app: AApplication) {
        val config = IoTSmart.InitConfig().setDebug(MiscUtils.isDebuggable(app))
        IoTSmart.setProductScope("product_scope_all")
        IoTSmart.init(app, config)
    }
}
