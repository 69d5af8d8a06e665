/*
 * Logs into the Tuya account with the country code, phone number and password given in the call.
 * On success it saves the returned user as JSON under TUYA_USER, and on failure it shows the code
 * and message.
 */
package com.netease.intelligent.host.modules.demo

import android.view.View
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.UIUtils
import com.tuya.smart.android.user.api.ILoginCallback
import com.tuya.smart.android.user.bean.User
import com.tuya.smart.home.sdk.TuyaHomeSdk

class LoginClickListener(private val activity: DemoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        TuyaHomeSdk.getUserInstance()
            .loginWithPhonePassword(
                "86",
                "13800000000",
                "PASSWORD_PLACEHOLDER",
                object : ILoginCallback {
                    override fun onSuccess(user: User?) {
                        UIUtils.showToast("登录成功，用户名：${user?.username}，用户id：${user?.uid}")
                        // A null user is still serialized, and Gson writes the text null under
                        // TUYA_USER.
                        SharedPrefsManager.getInstance(activity)
                            .setString("TUYA_USER", GsonUtil.gson.toJson(user))
                    }

                    override fun onError(code: String?, error: String?) {
                        UIUtils.showToast("code:$code；error:$error")
                    }

                }
            )
    }

}
