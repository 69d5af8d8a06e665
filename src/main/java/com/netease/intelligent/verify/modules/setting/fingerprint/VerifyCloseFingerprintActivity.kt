/*
 * Reuses the open-fingerprint verification screen to turn fingerprint verification off. A
 * successful scan clears the enabled flag and saves the setting. The screen then returns an OK
 * result carrying a success flag and a message. Retry throttling and error handling come unchanged
 * from the parent.
 */
package com.netease.intelligent.verify.modules.setting.fingerprint

import android.app.Activity
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.kernel.store.entry.SettingVerifyConf
import com.netease.intelligent.verify.R

class VerifyCloseFingerprintActivity : VerifyOpenFingerprintActivity() {

    override fun logout() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.statusBarColor=resources.getColor(R.color.overlay)
            } else {
                window.statusBarColor=resources.getColor(R.color.overlay)
            }
        }
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
        // The screen is closed only from updateSuccess, not here.
        fingerConf.isEnabled = false
        updateSettingVerifyConf(fingerConf)
    }

    override fun updateSuccess(settingVerifyConf: SettingVerifyConf) {
        // Resetting the stamp to 0 makes the parent's 30-second check pass next time, because the
        // elapsed time becomes the whole current epoch time.
        SharedPrefsManager.getInstance(this).setLong(VerifyOpenFingerprintActivity.CACHE_TIME, 0)
        val intent = Intent()
        intent.putExtra("success", true)
        intent.putExtra("reason", getString(R.string.verify_activity_fingerprint_close_success))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Carries success false with the failure message for callers reading the result extras.
     */
    override fun errorIntent(): Intent {
        val intent = Intent()
        intent.putExtra("success", false)
        intent.putExtra("reason", getString(R.string.verify_activity_fingerprint_fail))
        return intent
    }
}
