/*
 * Runs a fingerprint authentication on API 23 and passes its outcome to an
 * IAuthenticationCallback. authenticate checks four things in order: permission, hardware, a
 * secure lock screen and enrolled fingerprints. It reports the first one that is missing to the
 * caller and stops. Only when all four pass does it store the callback and start the scan, with
 * itself as the framework listener. The three overridden framework callbacks then forward error,
 * success and failure to the stored callback, and cancel stops the scan started by the latest
 * authenticate call.
 */
package com.netease.intelligent.verify.modules.setting.fingerprint

import android.Manifest
import android.annotation.TargetApi
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal

@TargetApi(Build.VERSION_CODES.M)
class CustomFingerprintManager(): FingerprintManager.AuthenticationCallback() {


    /**
     * Assigned only after every check passes, so the forwarding overrides below run only once a
     * scan has started with it set.
     */
    private lateinit var callBack: IAuthenticationCallback

    private lateinit var fingerprintManager: FingerprintManager
    /**
     * Null until a scan starts and replaced on each authenticate, so cancel does nothing before
     * that and reaches only the latest scan.
     */
    private var cancellationSignal: CancellationSignal? = null

    fun authenticate(context: Context,callBack: IAuthenticationCallback) {

        if (!checkForPermission(context)) {
            callBack.hasNotPermission()
            return
        }
        fingerprintManager = context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager

        if (!fingerprintManager.isHardwareDetected) {
            callBack.hasNotHardwareDetected()
            return
        }

        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

        if (!keyguardManager.isKeyguardSecure) {
            callBack.hasNotKeyguardSecure()
            return
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            callBack.hasNotEnrolledFingerprints()
            return
        }

        this.callBack = callBack
        cancellationSignal = CancellationSignal()
        fingerprintManager.authenticate(null, cancellationSignal, 0, this, null)
    }

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {

        super.onAuthenticationError(errorCode, errString)
        callBack.onAuthenticationError(errorCode, errString)
    }

    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
        super.onAuthenticationSucceeded(result)
        callBack.onAuthenticationSucceeded(result)

    }

    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
        callBack.onAuthenticationFailed()
    }

    fun cancel() {
        cancellationSignal?.cancel()
    }
    private fun checkForPermission(context: Context): Boolean {
        return context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
    }
}
