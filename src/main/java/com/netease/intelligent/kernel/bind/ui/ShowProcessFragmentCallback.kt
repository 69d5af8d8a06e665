/*
 * Continues binding once connectivity is known. With a connection and a cached Tuya token it goes
 * straight to the Wi-Fi fragment and configAndBind. With a connection but no token it requests one
 * and leaves the rest to ProcessFragmentTokenCallback. Without a connection it shows a
 * network-error toast.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.kernel.R
import com.tuya.smart.home.sdk.TuyaHomeSdk

/**
 * 切换 配网过程、关于配网的内容
 */
internal class ShowProcessFragmentCallback (public val activity: WifiBindActivity) : (Boolean, Long?) -> Unit {
    override fun invoke(isConnected: Boolean, tokenId: Long?) {
        if (isConnected) {
            if (activity.mTuyaBindToken != null)
            {
                activity.hideLoadingMask()
                activity.changeFragment(activity.mProcessFragmentWifi)
                activity.configAndBind()
            }else {
                // The loading mask stays up until ProcessFragmentTokenCallback hides it, and a
                // null tokenId is passed as 0L.
                TuyaHomeSdk.getActivatorInstance().getActivatorToken(tokenId ?:0L,ProcessFragmentTokenCallback(this))
            } }


        else {
            activity.hideLoadingMask()
            UIUtils.showToast(activity, R.string.network_error)
        }

    }
}
