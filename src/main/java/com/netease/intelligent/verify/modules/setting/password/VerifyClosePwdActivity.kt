/*
 * Checks the user's password before turning password verification off. Each completed entry shows
 * a loading mask and runs the check 1.5 seconds later. Empty input is rejected; otherwise the
 * input is hashed with VerifyUtil.sha2EncryptSalt and compared with the stored value. On a match
 * the stored value is cleared and the setting is disabled and saved, after which updateSuccess
 * returns an OK result. On a mismatch a dialog is shown and the input is reset.
 */
package com.netease.intelligent.verify.modules.setting.password

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.kernel.store.entry.SettingVerifyConf
import com.netease.intelligent.verify.R
import com.netease.intelligent.verify.common.base.BasePwdVerifyActivity
import com.netease.intelligent.verify.common.utils.VerifyUtil

class VerifyClosePwdActivity : BasePwdVerifyActivity() {


    override fun onClearPwd() {


    }

    private var success: Boolean = false
    override fun onInputPwdChange(value: String?) {

    }

   override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

       title=""
       titleView.text=getString(R.string.verify_activity_close_title)
       subTitle.text=getString(R.string.verify_activity_close_subtitle)

    }
    var inputValue: String? = null
    private var runnable = Runnable {
        if (inputValue == null || inputValue == null || inputValue!!.isEmpty()) {
            val error = getString(R.string.data_error)
            UIUtils.showToast(error)
            inputAuthView.clearInput()
            hideLoadingMask()
        } else {
            // The stored value is compared with this result, so it must have been made with the
            // same SALT for a correct password to match.
            val encryptedValue = VerifyUtil.sha2EncryptSalt(inputValue!!, SALT)
            if (!pwdConf.value.equals(encryptedValue)) {
                FlyDialog.build(this).setMessage(R.string.verify_activity_pwd_close).setPositiveButton(R.string.i_see)
                        .doOnDimiss({
                            inputAuthView.clearInput()
                            inputAuthView.postDelayed(Runnable { inputAuthView.showSoft() }, 200)

                        }).show()
                hideLoadingMask()
            } else {
                pwdConf.value = null
                pwdConf.isEnabled = false
                updateSettingVerifyConf(pwdConf)
            }
        }
    }

    override fun onInputComplete(value: String?) {

        inputValue = value
        showLoadingMask(getString(R.string.verify_activity_close_toast))
        inputAuthView.postDelayed(runnable, 1500)
    }

    override fun updateSuccess(settingVerifyConf: SettingVerifyConf) {

        hideLoadingMask()

        val intent = Intent()
        intent.putExtra("success", true)
        intent.putExtra("reason", getString(R.string.verify_activity_close_success))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        const val SALT = "Android~iOS"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending check so it cannot touch the views or save the setting after the screen
        // is gone.
        inputAuthView.removeCallbacks(runnable)
    }
}
