/*
 * Starts the verification settings screen and its four sub-screens, each with an intent from
 * BaseVerifyActivity.buildIntent carrying the equipment id and target class. showSetting reports
 * back through a callback. The open and close helpers rely on the caller's own onActivityResult,
 * which gets the result under the request codes defined in VerifySettingActivity.
 */
package com.netease.intelligent.verify.modules.setting

import android.app.Activity
import android.content.Intent

import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.components.verify.VerifyApi
import com.netease.intelligent.verify.common.base.BaseVerifyActivity
import com.netease.intelligent.verify.modules.setting.fingerprint.VerifyCloseFingerprintActivity
import com.netease.intelligent.verify.modules.setting.fingerprint.VerifyOpenFingerprintActivity
import com.netease.intelligent.verify.modules.setting.password.VerifyClosePwdActivity
import com.netease.intelligent.verify.modules.setting.password.VerifyOpenPwdActivity

object VerifySettingEntry {

    /**
     * 打开设置页面
     */
    fun showSetting(context: BaseActivity, equipId: String, resultCallback: (VerifyApi.VerifyEvent) -> Unit) {
        // Only RESULT_OK reaches resultCallback, as an event with code 0 and message "success";
        // cancel or any other result code invokes nothing.
        BaseEntry.startActivityForResult(
            context,
            BaseVerifyActivity.buildIntent(context, equipId, VerifySettingActivity::class.java),
            object : BaseEntry.Companion.ResultCallback {
                override fun onResult(resultCode: Int, data: Intent?) {
                    if (resultCode == Activity.RESULT_OK) {
                        resultCallback(VerifyApi.VerifyEvent(0,"success"))
                    }

                }
            })
    }

    /**
     * 打开设置密码界面
     */
    fun showOpenPwd(context: BaseActivity, equipId: String?) {
        // The result returns to context's onActivityResult with PASSWORD_MODIFY. Unlike in
        // showSetting, equipId may be null here and is handed to buildIntent as is.
        context.startActivityForResult(BaseVerifyActivity.buildIntent(context, equipId, VerifyOpenPwdActivity::class.java), VerifySettingActivity.PASSWORD_MODIFY)
    }

    /**
     * 打开取消密码界面
     */
    fun showClosePwd(context: BaseActivity, equipId: String?) {
        context.startActivityForResult(BaseVerifyActivity.buildIntent(context, equipId, VerifyClosePwdActivity::class.java), VerifySettingActivity.PASSWORD_CLOSE)
    }

    /**
     * 打开设置指纹界面
     */
    fun showOpenFingerprint(context: BaseActivity, equipId: String?) {
        // Uses request code FINGERPRINT_OPEN. In VerifySettingActivity this is reached only after
        // enrolled fingerprints were found.
        context.startActivityForResult(BaseVerifyActivity.buildIntent(context, equipId, VerifyOpenFingerprintActivity::class.java), VerifySettingActivity.FINGERPRINT_OPEN)
    }

    /**
     * 打开取消指纹界面
     */
    fun showCloseFingerprint(context: BaseActivity, equipId: String?) {
        context.startActivityForResult(BaseVerifyActivity.buildIntent(context, equipId, VerifyCloseFingerprintActivity::class.java), VerifySettingActivity.FINGERPRINT_CLOSE)
    }

}
