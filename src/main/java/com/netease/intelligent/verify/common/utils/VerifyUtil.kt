package com.netease.intelligent.verify.common.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import java.security.MessageDigest

object VerifyUtil {

    private fun fingerprintManager(context: Context): FingerprintManager? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        return context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager?
    }

    /** The device has a fingerprint sensor that the app may use. */
    @JvmStatic
    fun supportFingerprint(context: Context): Boolean =
        fingerprintManager(context)?.isHardwareDetected == true

    /** A fingerprint is enrolled on a sensor that the app may use. */
    @JvmStatic
    fun hasEnrolledFingerprints(context: Context): Boolean =
        supportFingerprint(context) && fingerprintManager(context)!!.hasEnrolledFingerprints()

    /** SHA-256 of the value followed by the salt, as lower-case hex. */
    @JvmStatic
    fun sha2EncryptSalt(value: String, salt: String): String =
        MessageDigest.getInstance("SHA-256").digest((value + salt).toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
