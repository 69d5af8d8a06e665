/*
 * Shows the password and fingerprint verification switches for one equipment and sends each toggle
 * to a sub-screen instead of changing the setting in place. handleResponse copies pwdConf and
 * fingerConf into the switches with their listeners detached. The listeners undo the user's flip
 * and open a screen through VerifySettingEntry. A successful result triggers getVerifyConfig, and
 * updateSuccess calls handleResponse again, so the switches change only when the stored config
 * changes.
 */
package com.netease.intelligent.verify.modules.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch

import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout

import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.base.util.WindowUtil
import com.netease.intelligent.kernel.store.entry.SettingVerifyConf
import com.netease.intelligent.verify.R
import com.netease.intelligent.verify.common.base.BaseVerifyActivity
import com.netease.intelligent.verify.common.utils.VerifyUtil

class VerifySettingActivity : BaseVerifyActivity() {

    private lateinit var pwdVerify: ConstraintLayout
    private lateinit var pwdVerifySwitch: Switch

    private lateinit var fingerprintVerify: ConstraintLayout
    private lateinit var fingerprintVerifySwitch: Switch

    private var updateBack = true

    /**
     * Flips the switch straight back, so it keeps showing the stored value. For example, tapping
     * an enabled switch to off leaves it checked and opens the close-password screen.
     */
    private val callBack: CompoundButton.OnCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            pwdVerifySwitch.isChecked = !isChecked
            if (!updateBack) {
                return
            }
            if (isChecked) {
                VerifySettingEntry.showOpenPwd(this@VerifySettingActivity, equipId)
            } else {
                VerifySettingEntry.showClosePwd(this@VerifySettingActivity, equipId)
            }
        }
    }

    private val callBack2: CompoundButton.OnCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            fingerprintVerifySwitch.isChecked = !isChecked
            // Reverts the flip as the password listener does, then checks enrollment first. With
            // no enrolled fingerprint, neither turning on nor turning off opens a screen; the
            // error dialog is shown instead.
            if (!VerifyUtil.hasEnrolledFingerprints(this@VerifySettingActivity)) {
                showErrorDialogString(R.string.verify_activity_fingerprint_no_enroll_fingerprint)
                return
            }
            if (!updateBack) {
                return
            }
            if (isChecked) {
                VerifySettingEntry.showOpenFingerprint(this@VerifySettingActivity, equipId)
            } else {
                // Turning off needs confirmation. Only the positive button opens the close screen,
                // while cancel leaves the setting and the reverted switch unchanged.
                FlyDialog.build(this@VerifySettingActivity)
                    .setMessage(R.string.verify_activity_fingerprint_close_tips)
                    .setPositiveButton(R.string.ok) {
                        VerifySettingEntry.showCloseFingerprint(this@VerifySettingActivity, equipId)
                    }
                    .setNegativeButton(R.string.cancel)
                    .show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.verify_activity_setting)
        initView()
        WindowUtil.whiteBar(this, window)
    }

    override fun handleResponse(settingVerifyConfList: List<SettingVerifyConf>) {
        super.handleResponse(settingVerifyConfList)

        // 同步开关状态时先移除监听，避免触发回调
        pwdVerifySwitch.setOnCheckedChangeListener(null)
        pwdVerifySwitch.isChecked = pwdConf.isEnabled
        pwdVerifySwitch.setOnCheckedChangeListener(callBack)

        // Hiding the row does not skip the switch sync below.
        if (VerifyUtil.supportFingerprint(this)) {
            fingerprintVerify.visibility = View.VISIBLE
        } else {
            fingerprintVerify.visibility = View.GONE
        }

        fingerprintVerifySwitch.setOnCheckedChangeListener(null)
        fingerprintVerifySwitch.isChecked = fingerConf.isEnabled
        fingerprintVerifySwitch.setOnCheckedChangeListener(callBack2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so every sub-screen is handled alike. The optional
        // reason is shown as a success mask after RESULT_OK, which also refetches the config, or
        // as an alert mask after RESULT_CANCELED. Other result codes do nothing.
        val result = data?.getStringExtra("reason")
        if (Activity.RESULT_OK == resultCode) {
            getVerifyConfig()
            if (result != null) {
                showSuccMask(result)
            }
        } else if (Activity.RESULT_CANCELED == resultCode) {
            if (result != null) {
                showAlertMask(result)
            }
        }
    }

    private fun initView() {
        pwdVerify = findViewById(R.id.verify_pwd)
        pwdVerifySwitch = findViewById(R.id.verify_pwd_switch)
        fingerprintVerify = findViewById(R.id.verify_fingerprint)
        fingerprintVerifySwitch = findViewById(R.id.verify_fingerprint_switch)
    }

    private val success = Runnable { finish() }

    /**
     * Does nothing while isValid is false. On dismiss, it marks the fingerprint config disabled
     * and saves it with updateSettingVerifyConf, even when fingerConf is null.
     */
    fun showErrorDialogString(@StringRes res: Int) {
        if (!isValid) {
            return
        }
        FlyDialog.build(this)
            .setTitle(R.string.verify_activity_fingerprint_verify_error)
            .setMessage(res)
            .setPositiveButton(R.string.i_see)
            .doOnDimiss {
                val fingerprintConf = fingerConf
                if (fingerprintConf != null) {
                    fingerprintConf.isEnabled = false
                }
                updateSettingVerifyConf(fingerprintConf)
            }
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        pwdVerifySwitch.removeCallbacks(success)
    }

    /**
     * Re-syncs both switches from the base class's list after any saved change, such as the one
     * made when the error dialog is dismissed.
     */
    override fun updateSuccess(settingVerifyConf: SettingVerifyConf) {
        super.updateSuccess(settingVerifyConf)
        handleResponse(settingVerifyConfList)
    }

    companion object {
        /**
         * Request codes that VerifySettingEntry passes to startActivityForResult; onActivityResult
         * receives them without branching on them.
         */
        const val PASSWORD_MODIFY = 100
        const val PASSWORD_CLOSE = 101
        const val FINGERPRINT_OPEN = 110
        const val FINGERPRINT_CLOSE = 111
    }

}
