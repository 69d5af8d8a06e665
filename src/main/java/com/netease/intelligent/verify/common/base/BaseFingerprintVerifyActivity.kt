/*
 * Base screen for fingerprint verification. It inflates a shared layout, binds its views and, if
 * the subclass asks, starts a CustomFingerprintManager with one shared callback. That callback
 * logs errors and failures and forwards each outcome to this activity. Setup problems (no
 * permission, no hardware, no lock screen, no enrolled prints) become a dialog that closes the
 * screen, while scan results go to abstract hooks that the subclass implements. Subclasses can
 * pause and resume scanning with cancelFingerprint and enableFingerPrint, and scanning is
 * cancelled in onDestroy.
 */
package com.netease.intelligent.verify.common.base

import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.verify.R
import com.netease.intelligent.verify.modules.setting.fingerprint.CustomFingerprintManager
import com.netease.intelligent.verify.modules.setting.fingerprint.IAuthenticationCallback

/**
 * 鉴权页面基类
 */
abstract class BaseFingerprintVerifyActivity : BaseVerifyActivity() {
    /**
     * These are set in initView during onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var validateText: TextView
    protected lateinit var cancelBtn: TextView
    protected lateinit var container: ConstraintLayout

    /**
     * Stays null when needInitFingerprint returns false, so cancelFingerprint, enableFingerPrint
     * and the cancel in onDestroy do nothing.
     */
    private var customFingerprintManager: CustomFingerprintManager? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.verify_activity_fingerprint_verify)
        // Must follow setContentView, because findViewById searches the layout just set.
        initView()
        if (needInitFingerprint()) {
            customFingerprintManager = CustomFingerprintManager()
            // enableFingerPrint reuses the same callBack object to restart scanning.
            customFingerprintManager!!.authenticate(this, callBack)
        }
    }

    abstract fun needInitFingerprint(): Boolean

    abstract fun logout()

    private val callBack: IAuthenticationCallback = object :  IAuthenticationCallback(){
        override fun hasNotPermission() {
            this@BaseFingerprintVerifyActivity.hasNotPermission()
        }

        override fun hasNotHardwareDetected() {
            this@BaseFingerprintVerifyActivity.hasNotHardwareDetected()
        }

        override fun hasNotKeyguardSecure() {
            this@BaseFingerprintVerifyActivity.hasNotKeyguardSecure()
        }

        override fun hasNotEnrolledFingerprints() {
            this@BaseFingerprintVerifyActivity.hasNotEnrolledFingerprints()
        }

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
            super.onAuthenticationError(errorCode, errString)
            Log.d("Fingerprint", "onAuthenticationError--->$errorCode")
            Log.d("Fingerprint", "onAuthenticationError--->$errString")
            this@BaseFingerprintVerifyActivity.onAuthenticationError(errorCode, errString)
        }

        // Calls super first, then hands the result to the subclass hook.
        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
            super.onAuthenticationSucceeded(result)
            this@BaseFingerprintVerifyActivity.onAuthenticationSucceeded(result)
        }

        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            Log.d("Fingerprint", "onAuthenticationFailed--->")
            this@BaseFingerprintVerifyActivity.onAuthenticationFailed()
        }
    }

    abstract fun onAuthenticationError(errorCode: Int, errString: CharSequence?)

    abstract fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?)

    abstract fun onAuthenticationFailed()

    /**
     * 没有指纹权限
     */
    fun hasNotPermission() {
        showErrorDialog(R.string.verify_activity_fingerprint_no_permission)
    }

    /**
     * 设备不支持
     */
    fun hasNotHardwareDetected() {
        showErrorDialog(R.string.verify_activity_fingerprint_hardware_not_support)
    }

    /**
     * 设备未设置锁屏密码
     */
    fun hasNotKeyguardSecure() {
        showErrorDialog(R.string.verify_activity_fingerprint_error)
    }

    /**
     * 设备未录入指纹
     */
    open fun hasNotEnrolledFingerprints() {
        showErrorDialog(R.string.verify_activity_fingerprint_error)
    }

    protected fun showErrorDialog(res: Int) {
        val string = getString(res)
        showErrorDialogString(string)
    }

    /**
     * Adds a re-login button that calls logout. The dismiss handler finishes the activity as the
     * single-button dialog does.
     */
    protected fun showErrorDialogWithReLogin(res: Int) {
        FlyDialog.build(this)
            .setMessage(res)
            .setNegativeButton(text = getString(R.string.cancel))
            .setPositiveButton(text = getString(R.string.verify_activity_pwd_relogin)) {
                logout()
            }
            .doOnDimiss {
                finish()
            }
            .show()

    }

    protected fun cancelFingerprint() {
        customFingerprintManager?.cancel()
    }

    protected fun enableFingerPrint() {
        customFingerprintManager?.authenticate(this, callBack)
    }

    /**
     * Returns without showing anything when isValid() is false. Otherwise dismissing the dialog
     * finishes the activity, so each setup error ends the screen.
     */
    protected fun showErrorDialogString(res: String, isNeedRelogin: Boolean = false) {
        if (!isValid())
            return
        FlyDialog.build(this)
            .setMessage(message = res)
            .setPositiveButton(text = getString(R.string.i_see))
            .doOnDimiss {
                finish()
            }
            .show()


    }


    override fun onDestroy() {
        super.onDestroy()
        customFingerprintManager?.cancel()
    }
    /**
     * Returns an empty Intent unless a subclass overrides it.
     */
    open fun errorIntent(): Intent {
        return Intent()
    }
    private fun initView() {
        validateText = findViewById(R.id.fingerprint_validating)
        cancelBtn = findViewById(R.id.fingerprint_cancel)
        container = findViewById(R.id.fingerprint_auth_container)
        // Cancel only finishes the activity, and scanning then stops through the cancel in
        // onDestroy.
        cancelBtn.setOnClickListener {
            finish()
        }
    }
}
