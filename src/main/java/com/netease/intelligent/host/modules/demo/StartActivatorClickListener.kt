/*
 * Starts AP-mode device pairing when clicked, using the bind token saved by
 * ActivatorTokenClickListener, the Wi-Fi name and password set in the builder, and a timeout of
 * 100. The activator is kept in the activity's tuyaActivator field, so each click first stops and
 * destroys any earlier one. On success the device is saved as JSON under TUYA_DEVICE, and both
 * success and error stop and destroy the activator.
 */
package com.netease.intelligent.host.modules.demo

import android.view.View
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.UIUtils
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.builder.ActivatorBuilder
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.enums.ActivatorModelEnum

class StartActivatorClickListener(private val activity: DemoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val token = SharedPrefsManager.getInstance(activity).getString("TUYA_BIND_TOKEN")
        // Blank covers both a missing token and the empty string saved when the SDK returned null.
        if (token.isBlank()) {
            UIUtils.showToast("没有BindToken信息")
            return
        }
        // The earlier pairing run is stopped, then destroyed, before the field is replaced.
        if (activity.tuyaActivator != null) {
            activity.tuyaActivator?.stop()
            activity.tuyaActivator?.onDestroy()
        }
        activity.tuyaActivator =
            TuyaHomeSdk.getActivatorInstance()
                .newActivator(ActivatorBuilder()
                    .setContext(activity)
                    .setSsid("OnePointPoint")
                    .setPassword("WIFI_PASSWORD_PLACEHOLDER")
                    .setActivatorModel(ActivatorModelEnum.TY_AP)
                    .setTimeOut(100)
                    .setToken(token)
                    .setListener(object : ITuyaSmartActivatorListener {
                        override fun onStep(step: String?, o: Any?) {
                            UIUtils.showToast("step:$step；o:" + GsonUtil.gson.toJson(o))
                        }

                        override fun onActiveSuccess(deviceBean: DeviceBean?) {
                            UIUtils.showToast("设备配网成功,且设备上线，设备id:" + deviceBean?.devId)
                            SharedPrefsManager.getInstance(activity)
                                .setString("TUYA_DEVICE", GsonUtil.gson.toJson(deviceBean))
                            // The field is read when this callback runs, so if a later click has
                            // replaced it, this stops the newer activator.
                            activity.tuyaActivator?.stop()
                            activity.tuyaActivator?.onDestroy()
                        }

                        override fun onError(code: String?, error: String?) {
                            UIUtils.showToast("code:$code；error:$error")
                            activity.tuyaActivator?.stop()
                            activity.tuyaActivator?.onDestroy()
                        }

                    }))
        activity.tuyaActivator?.start()
    }
}
