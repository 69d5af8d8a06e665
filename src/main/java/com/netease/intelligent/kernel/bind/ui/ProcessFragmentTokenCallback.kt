/*
 * Receives the Tuya activator-token result for ShowProcessFragmentCallback. On success it stores
 * the token and moves on to the Wi-Fi fragment and configAndBind; on failure it hides the mask and
 * toasts the code and error.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken

/**
 * TUYA 获取
 */
class ProcessFragmentTokenCallback internal constructor(private val handler : ShowProcessFragmentCallback) : ITuyaActivatorGetToken {
    override fun onSuccess(token: String?) {
        L.debug("配网Token获取成功")
        handler.activity.hideLoadingMask()
        // The token is stored as given, even when it is null.
        handler.activity.mTuyaBindToken = token
        handler.activity.changeFragment(handler.activity.mProcessFragmentWifi)

        handler.activity.configAndBind()
    }

    override fun onFailure(code: String?, error: String?) {
        handler.activity.hideLoadingMask()
        UIUtils.showToast("code:$code；error:$error")
    }
}
