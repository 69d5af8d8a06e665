/*
 * Drives a fingerprint scan that turns fingerprint verification on, and holds back retries after a
 * lockout. On error code 7 the current time is stored under CACHE_TIME and the screen closes.
 * needInitFingerprint then refuses to scan again while less than 30 seconds have passed since that
 * stamp. A successful scan sets the enabled flag and saves the setting, and updateSuccess resets
 * the stamp and returns an OK result with a success flag and message.
 */
package com.netease.intelligent.verify.modules.setting.fingerprint

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.view.View
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.kernel.store.entry.SettingVerifyConf
import com.netease.intelligent.verify.R
import com.netease.intelligent.verify.common.base.BaseFingerprintVerifyActivity

@TargetApi(Build.VERSION_CODES.M)
open class VerifyOpenFingerprintActivity : BaseFingerprintVerifyActivity() {
    companion object{
        fun buildIntent(context:Context):Intent {
            val intent=Intent(context,VerifyOpenFingerprintActivity::class.java)
            return intent
        }

        const val CACHE_TIME = "VerifyOpenFingerprintActivity_CACHE_TIME"
    }

    override fun logout() {
    }

    override fun needInitFingerprint(): Boolean {
        if (SharedPrefsManager.getInstance(this).contains(CACHE_TIME)) {
            val cacheTime = SharedPrefsManager.getInstance(this).getLong(CACHE_TIME)
            val current = System.currentTimeMillis()

            // Example: with a stamp of 100000 and a current time of 110000, 10000 < 30000, so the
            // scan is refused; at 131000 it goes ahead. A stamp of 0 always passes.
            if (current - cacheTime < 30 * 1000) {
                container.visibility = View.GONE
                showErrorDialog(R.string.verify_activity_fingerprint_5times)
                return false
            }
        }
        return true
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
        fingerConf.isEnabled = true
        updateSettingVerifyConf(fingerConf)
    }

    override fun updateSuccess(settingVerifyConf: SettingVerifyConf) {

        SharedPrefsManager.getInstance(this).setLong(CACHE_TIME, 0)
        val intent = Intent()
        intent.putExtra("success", true)
        intent.putExtra("reason", getString(R.string.verify_activity_fingerprint_open_success))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun errorIntent(): Intent {
        val intent = Intent()
        intent.putExtra("success", false)
        intent.putExtra("reason", getString(R.string.verify_activity_fingerprint_fail))
        return intent
    }

    override fun onAuthenticationFailed() {
        // A mismatched finger does not end the framework scan, so only a hint is shown and the
        // user can try again.
        validateText.visibility = View.VISIBLE
        validateText.text = getString(R.string.verify_activity_fingerprint_less_3times)
    }
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
        if (errorCode == 7) {//手机指纹超过5次
            container.visibility = View.GONE
            SharedPrefsManager.getInstance(this).setLong(CACHE_TIME, System.currentTimeMillis())
            showAlertMask(getString(R.string.verify_activity_fingerprint_fail))
            container.postDelayed(Runnable { finish() }, 500)
            return
        } else {
            // Any other error shows the framework's own message and leaves the stamp untouched, so
            // no retry delay follows.
            container.visibility = View.GONE
            showErrorDialogString(errString.toString(), false)
            return
        }
    }
}
