/*
 * Collects app-wide helpers in one singleton: it reads the version name, version code and package
 * id from PackageManager, derives a build type from the version-name suffix, and also hashes,
 * URL-encodes and reads system properties. getBuildType, getSource and getKeyWord compute their
 * value on first use, cache it in a field of the object and reuse it afterwards. The isDevelop,
 * isAlpha, isBeta and isRelease checks all go through getBuildType and catch its lookup
 * exceptions, while the get* methods let them propagate. A null context or an empty property name
 * becomes UtilException with code 14.
 */
package com.netease.intelligent.base.util

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import code.solution.base.BaseApplication
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Locale

object MiscUtils {

    var PRODUCT_NAME = "ntes3c"

    private var APP_NAME = "Intelligent"

    private const val BUILD_TYPE_DEVELOP = "dev"

    private const val BUILD_TYPE_ALPHA = "alpha"

    private const val BUILD_TYPE_BETA = "beta"

    const val BUILD_TYPE_RELEASE = "release"

    /**
     * Cached result of getBuildType. Empty means not yet computed, and a value assigned here
     * before the first call is returned unchanged.
     */
    var sBuildType = ""

    private var sSourceWithPrefix = ""

    /**
     * Cached result of getKeyWord, filled from BaseApplication while it is empty.
     */
    var sKw = ""

    const val UTF8 = "UTF-8"

    // Part of the version name before the first '-'
    @Throws(PackageManager.NameNotFoundException::class, UtilException::class)
    fun getApplicationVersionNameWithoutSuffix(context: Context): String {
        val versionName = getApplicationVersionName(context)
        // Trailing empty pieces are dropped before taking the first one, so "2.3.1-beta" gives
        // "2.3.1" and a name without '-' is returned whole. An empty version name leaves no
        // segment, so the index throws.
        val segments = versionName.split("-".toRegex()).asReversed().dropWhile { it.isEmpty() }.asReversed()
        return segments[0]
    }

    @Throws(PackageManager.NameNotFoundException::class, UtilException::class)
    fun getApplicationVersionName(context: Context): String {
        // A null PackageInfo becomes UtilException code 14, and a missing versionName yields an
        // empty string.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0) ?: throw UtilException(14,
                "PackageInfo is null", null)
        return packageInfo.versionName ?: ""
    }

    @Throws(PackageManager.NameNotFoundException::class, UtilException::class)
    fun getApplicationVersionCode(context: Context?): Int {
        if (null == context) {
            throw UtilException(14, "context cannot be null", null)
        }
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0) ?: throw UtilException(14,
                "PackageInfo is null", null)
        return packageInfo.versionCode
    }

    @Throws(PackageManager.NameNotFoundException::class, UtilException::class)
    fun getBuildVersion(context: Context): String {
        return getApplicationVersionCode(context).toString()
    }

    @Throws(PackageManager.NameNotFoundException::class, UtilException::class)
    fun getBuildType(context: Context): String {
        if (TextUtils.isEmpty(sBuildType)) {
            // This is set before the lookup, so if getApplicationVersionName throws, the cache
            // already holds release and later calls return it without retrying.
            sBuildType = BUILD_TYPE_RELEASE
            val appVersion = getApplicationVersionName(context)
            val lowAppVersion = appVersion.lowercase(Locale.getDefault())
            // Any "-r" marks a release. Otherwise d, a and b are tested in that order, so
            // "1.0-beta2" is beta, "1.0-rc1" is release and "1.0-x" stays release.
            if (lowAppVersion.contains("-") && !lowAppVersion.contains("-r")) {
                if (lowAppVersion.contains("-d")) {
                    sBuildType = BUILD_TYPE_DEVELOP
                } else if (lowAppVersion.contains("-a")) {
                    sBuildType = BUILD_TYPE_ALPHA
                } else if (lowAppVersion.contains("-b")) {
                    sBuildType = BUILD_TYPE_BETA
                }
            } else {
                sBuildType = BUILD_TYPE_RELEASE
            }
        }
        return sBuildType
    }

    @Throws(UtilException::class)
    fun getApplicationId(context: Context?): String {
        if (null == context) {
            throw UtilException(14, "context cannot be null", null)
        }
        return context.packageName
    }

    fun getMd5(content: String, charset: String?): String? {
        if (TextUtils.isEmpty(content)) {
            return null
        }
        // A null or empty charset falls back to UTF-8. An unknown charset name throws inside the
        // try and yields null.
        var charsetName = charset
        if (TextUtils.isEmpty(charset)) {
            charsetName = UTF8
        }
        return try {
            val md5 = MessageDigest.getInstance("MD5")
            md5.update(content.toByteArray(Charset.forName(charsetName!!)))
            val messageDigest = md5.digest()
            val hexString = StringBuffer()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF reads each byte as unsigned, so a byte of -1 becomes 255 and
                // prints "ff".
                hexString.append(Integer.toHexString(0xFF and aMessageDigest.toInt()))
            }
            hexString.toString()
        } catch (e: Exception) {
            null
        }
    }

    @Throws(UtilException::class)
    fun isDebuggable(context: Context): Boolean {
        // This is decided from the package id and the version-name suffix directly, not from the
        // cached build type.
        return getApplicationId(context).endsWith(".debug") || getApplicationVersionName(context).endsWith("-alpha")
    }

    fun isDevelop(context: Context): Boolean {
        var isDev = false
        try {
            isDev = BUILD_TYPE_DEVELOP == getBuildType(context)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: UtilException) {
            e.printStackTrace()
        }
        return isDev
    }

    fun isAlpha(context: Context): Boolean {
        var isAlpha = false
        try {
            isAlpha = BUILD_TYPE_ALPHA == getBuildType(context)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: UtilException) {
            e.printStackTrace()
        }
        return isAlpha
    }

    fun isBeta(context: Context): Boolean {
        var isBeta = false
        try {
            isBeta = BUILD_TYPE_BETA == getBuildType(context)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: UtilException) {
            e.printStackTrace()
        }
        return isBeta
    }

    fun isRelease(context: Context): Boolean {
        // Defaults to true, so a failed version lookup counts as release, while isDevelop, isAlpha
        // and isBeta default to false.
        var isRelease = true
        try {
            isRelease = BUILD_TYPE_RELEASE == getBuildType(context)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: UtilException) {
            e.printStackTrace()
        }
        return isRelease
    }

    /**
     * Both name getters return fixed values and ignore the context argument.
     */
    fun getProductName(context: Context): String {
        return PRODUCT_NAME
    }

    fun getApplicationName(context: Context): String {
        return APP_NAME
    }

    fun getSource(context: Context): String {
        // Only a non-empty value is kept, so an empty raw source is fetched again on each call.
        if (TextUtils.isEmpty(sSourceWithPrefix)) {
            sSourceWithPrefix = BaseApplication.getRawSource()
        }
        return sSourceWithPrefix
    }

    fun getKeyWord(): String {
        if (TextUtils.isEmpty(sKw)) {
            sKw = BaseApplication.getRawKeyWord()
        }
        return sKw
    }

    fun urlEncode(input: String): String? {
        return urlEncode(input, UTF8)
    }

    private fun urlEncode(value: String?, encoding: String): String? {
        var result: String? = null
        try {
            // Form encoding turns a space into '+', so "a b&c" becomes "a+b%26c". On failure the
            // exception is passed to L.exception and null is returned.
            result = URLEncoder.encode(value, encoding)
        } catch (exp: Exception) {
            L.exception(exp)
        }
        return result
    }

    @Throws(IOException::class, UtilException::class)
    fun getSystemProperty(propName: String?): String {
        if (propName == null || propName == "") {
            throw UtilException(14, "propName can not be NULL or EMPTY string", null)
        }
        var input: BufferedReader? = null
        var p: Process? = null

        try {
            // Runs getprop and returns only the first line of its output. Any failure in exec or
            // reading is rethrown as UtilException code 1, and the finally block closes the reader
            // and destroys the process.
            p = Runtime.getRuntime().exec("getprop $propName")
            input = BufferedReader(InputStreamReader(p.inputStream), 1024)
            val line: String = input.readLine()
            input.close()
            return line
        } catch (t: Exception) {
            throw UtilException(1, "unknow exception", null)
        } finally {
            input?.close()
            p?.destroy()
        }
    }
}
