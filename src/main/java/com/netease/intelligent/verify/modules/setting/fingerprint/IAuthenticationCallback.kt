/*
 * Extends the framework fingerprint callback with four hooks that CustomFingerprintManager calls
 * when a precondition fails before any scan starts.
 */
package com.netease.intelligent.verify.modules.setting.fingerprint

import android.annotation.TargetApi
import android.hardware.fingerprint.FingerprintManager
import android.os.Build

@TargetApi(Build.VERSION_CODES.M)
public abstract class IAuthenticationCallback : FingerprintManager.AuthenticationCallback() {

    abstract fun hasNotPermission()
    abstract fun hasNotHardwareDetected()
    abstract fun hasNotKeyguardSecure()
    abstract fun hasNotEnrolledFingerprints()
}
