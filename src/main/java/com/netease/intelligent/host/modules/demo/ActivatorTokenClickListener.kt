/*
 * Reads the home saved under TUYA_HOME, asks the Tuya activator for a pairing token for that
 * home's id, and saves the token under TUYA_BIND_TOKEN. HomeListClickListener must have saved a
 * home first, and StartActivatorClickListener reads the saved token.
 */
package com.netease.intelligent.host.modules.demo

import android.view.View
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.UIUtils
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken

class ActivatorTokenClickListener(private val activity: DemoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val bean: HomeBean? =
            GsonUtil.gson.fromJson(
                SharedPrefsManager.getInstance(activity).getString("TUYA_HOME"),
                ActivatorTokenHomeBeanToken().type
            )
        // Gson returns null for a null or empty string, so with no saved home the click stops here
        // with a toast.
        if (bean == null) {
            UIUtils.showToast("没有房间信息")
            return
        }
        TuyaHomeSdk.getActivatorInstance()
            .getActivatorToken(bean.homeId, object : ITuyaActivatorGetToken {
                override fun onSuccess(token: String?) {
                    UIUtils.showToast("配网Token获取成功，token：$token")
                    // A null token is stored as an empty string, and StartActivatorClickListener
                    // rejects it as blank.
                    SharedPrefsManager.getInstance(activity)
                        .setString("TUYA_BIND_TOKEN", token ?: "")
                }

                override fun onFailure(code: String?, error: String?) {
                    UIUtils.showToast("code:$code；error:$error")
                }

            })
    }
}
