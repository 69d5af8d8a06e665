/*
 * Wraps a device SDK singleton for setup and access-point-mode configuration of a device. init
 * chooses the release or the test credentials and service address. config calls init on its own
 * when the SDK has no device manager yet. It then stops any configuration already running, sets
 * the SDK options and starts a new run that reports progress through the callback. resumeConfig
 * and abort use the same device manager, so they expect init to have run already.
 */
package com.netease.intelligent.kernel.vender.midea

import code.solution.base.BaseApplication
import com.branoro.iot.sdk.MideaProgressCallback
import com.branoro.iot.sdk.MideaSDK
import com.branoro.iot.sdk.config.ConfigType
import com.branoro.iot.sdk.config.DeviceConfigStep
import com.branoro.iot.sdk.config.ap.DeviceApConfigParams
import com.branoro.iot.sdk.entity.MideaDevice
import com.netease.intelligent.base.util.MiscUtils

object MideaManager {
    private const val CLIENT_ID_TEST = "YOUR_MIDEA_CLIENT_ID_TEST"
    private const val CLIENT_SECRET_TEST = "YOUR_MIDEA_CLIENT_SECRET_TEST"
    private const val SERVICE_URL_TEST = "https://api-sit.smartmidea.net"

    private const val CLIENT_ID_ONLINE = "YOUR_MIDEA_CLIENT_ID_ONLINE"
    private const val CLIENT_SECRET_ONLINE = "YOUR_MIDEA_CLIENT_SECRET_ONLINE"
    private const val SERVICE_URL_ONLINE = "https://api-prod.smartmidea.net"

    fun init() {
        // Release builds get the online credentials and any other build gets the test ones; the
        // check runs again on every init call.
        if (MiscUtils.isRelease(BaseApplication.getContext())) {
            MideaSDK.getInstance().initSDKWithAppID(BaseApplication.getContext(), CLIENT_ID_ONLINE, CLIENT_SECRET_ONLINE, SERVICE_URL_ONLINE)
        } else {
            MideaSDK.getInstance().initSDKWithAppID(BaseApplication.getContext(), CLIENT_ID_TEST, CLIENT_SECRET_TEST, SERVICE_URL_TEST)
        }
    }

    fun config(ssidOfDevice: String?, ssidOfRouter: String, securityOfRouter: String?, passwordOfRouter: String?, callback: MideaProgressCallback<MideaDevice, DeviceConfigStep>) {
        val params = DeviceApConfigParams(BaseApplication.getContext(),
                ssidOfDevice, ssidOfRouter,
                securityOfRouter,
                passwordOfRouter)
        // A null device manager is taken to mean that the SDK is not yet set up, so init runs
        // before the manager is used.
        if (MideaSDK.getInstance().deviceManager == null) {
            init()
        }
        // Stops any earlier run first, so that repeated calls to config do not leave two
        // configurations running at once.
        MideaSDK.getInstance().deviceManager.stopConfigureDevice()
        MideaSDK.getInstance().needCheckRouterPassword = false
        // 1 * 60 * 1000 = 60000 ms, so the SDK gets one minute to find the device.
        MideaSDK.getInstance().setDeviceFindTime(1 * 60 * 1000)
        MideaSDK.getInstance().deviceManager.startConfigureDevice(params, ConfigType.TYPE_AP, callback)
    }

    /**
     * Resumes the configuration that config started on the same device manager.
     */
    fun resumeConfig() {
        MideaSDK.getInstance().deviceManager.resumeConfigureDevice()
    }

    /**
     * Uses the same stop call that config makes before each start.
     */
    fun abort() {
        MideaSDK.getInstance().deviceManager.stopConfigureDevice()
    }
}
