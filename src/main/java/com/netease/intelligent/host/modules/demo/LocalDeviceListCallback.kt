/*
 * Takes one home's details and shows its device list as JSON in a toast; on error, the toast shows
 * the code and message instead.
 */
package com.netease.intelligent.host.modules.demo

import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.UIUtils
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback

class LocalDeviceListCallback : ITuyaHomeResultCallback {
    override fun onSuccess(homeBean: HomeBean?) {
        UIUtils.showToast("本地设备列表获取完成，deviceList：${GsonUtil.gson.toJson(homeBean?.deviceList)}")
    }

    override fun onError(code: String?, error: String?) {
        UIUtils.showToast("code:$code；error:$error")
    }
}
