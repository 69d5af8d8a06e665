/*
 * Gives OkHttp the login cookies and keeps chosen cookies from responses. It also builds a
 * URL-encoded JSON description of the app and device. getCookies hands out Auth's cookies only to
 * hosts inside API.HELPER.cookieDomain. saveCookies keeps only cookies named in sNameList, writing
 * each to shared preferences and to a map of last seen values. The User-Agent object is built once
 * under a lock, and its screen size is refreshed on every getUaInfoCookie call.
 */
package com.netease.intelligent.kernel.network

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import code.solution.base.BaseApplication
import com.google.gson.JsonObject
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.UtilException
import com.netease.intelligent.kernel.auth.Auth
import okhttp3.Cookie
import java.net.URI
import java.net.URLEncoder
import java.util.Locale

/**
 * 主要提供用于okhttp的cookie管理
 */
object CookieManager {

    // 未知错误
    private const val ERROR = "SystemError"
    /**
     * saveCookies ignores every cookie whose name is not listed here.
     */
    private val sNameList = ArrayList<String>()
    /**
     * Last value recorded per cookie name, replaced only when it changes.
     */
    private val sCookieHashMap = HashMap<String, String>()

    /**
     * User-Agent信息
     */
    @Volatile
    private var sUserAgent = JsonObject()

    /**
     * 获取cookie
     * @param uri uri
     * @return cookies
     */
    fun getCookies(uri: URI): List<Cookie> {
        // Hosts outside the cookie domains get an empty list, so Auth's cookies are not attached
        // for them.
        var cookies: List<Cookie> = ArrayList()
        // 判断是否为cookie域名
        if (isValidDomain(uri)) {
            cookies = Auth.getCookieListForOkHttp(BaseApplication.getContext())
        }
        return cookies
    }

    /**
     * 判断uri是否属于cookie域名
     *
     * @param uri uri
     * @return true：是；false：不是
     */
    private fun isValidDomain(uri: URI): Boolean {
        for (domain in API.HELPER.cookieDomain) {
            // Matches the host or any subdomain: api.shop.example matches shop.example, but
            // myshop.example does not, since the suffix must start with a dot.
            val host = uri.host.lowercase(Locale.getDefault())
            if (host == domain || host.endsWith(".$domain")) {
                return true
            }
        }
        return false
    }

    /**
     * 保存cookie
     * @param cookies cookie
     */
    fun saveCookies(cookies: List<Cookie>?) {
        cookies ?: return
        for (cookie in cookies) {
            val cookieName = cookie.name()
            val cookieValue = cookie.value()

            if (sNameList.contains(cookieName)) {
                // The cookie's own name is used as the shared-preferences key.
                SharedPrefsManager.getInstance(BaseApplication.getContext()).setString(cookieName, cookieValue)
                sendEvent(cookieName, cookieValue)
            }
        }
    }

    private fun sendEvent(cookieName: String, cookieValue: String) {
        if (!TextUtils.isEmpty(cookieName)
            && !TextUtils.equals(cookieValue, sCookieHashMap[cookieName])
        ) {
            sCookieHashMap[cookieName] = cookieValue
        }
    }

    /**
     * 获取当前User-Agent
     * @param context 上下文对象
     * @return 当前User-Agent
     */
    fun getUaInfoCookie(context: Context): String {
        generateUAHeader(context)
        // Copies under the lock and serialises the copy outside it, so a concurrent WIDTH/HEIGHT
        // update cannot change the object mid-serialisation.
        return URLEncoder.encode(synchronized(this) { sUserAgent.deepCopy() }.toString())
    }

    private fun generateUAHeader(context: Context) {
        // Double-checked: the outer test skips the lock once built, the inner one stops two
        // threads that both saw an empty object from building it twice.
        if (sUserAgent.size() == 0) {
            synchronized(this) {
                if (sUserAgent.size() == 0) {
                    val buildVersion = getAppBuild(context)
                    val source = MiscUtils.getSource(context)

                    val userAgent = JsonObject()
                    userAgent.addProperty("PRODUCT", MiscUtils.getProductName(context))
                    userAgent.addProperty("SOURCE", source)
                    userAgent.addProperty("KW", MiscUtils.getKeyWord())
                    userAgent.addProperty("APP-VER", getAppVer(context))
                    userAgent.addProperty("APP-BUILD", buildVersion)
                    userAgent.addProperty("BUILD-TYPE", getBuildType(context))
                    userAgent.addProperty("TERMINAL", "android")
                    userAgent.addProperty("OS-VER", Build.VERSION.RELEASE)
                    userAgent.addProperty("BRAND", Build.MANUFACTURER)
                    userAgent.addProperty("MODEL", Build.MODEL)
                    userAgent.addProperty("DENSITY", UIUtils.getDensity(context).toString())
                    userAgent.addProperty("DEVICE-ID", "")
                    userAgent.addProperty("INFO-SIGN", "")
                    sUserAgent = userAgent
                }
            }
        }

        // Runs on every call, so width and height reflect the screen at request time; the
        // has-checks restore keys only if missing.
        synchronized(this) {
        sUserAgent.addProperty("WIDTH", UIUtils.getScreenWidth().toString())
        sUserAgent.addProperty("HEIGHT", UIUtils.getScreenHeight().toString())

        if (!sUserAgent.has("PRODUCT")) {
            sUserAgent.addProperty("PRODUCT",
                MiscUtils.getProductName(context))
        }
        if (!sUserAgent.has("APP-VER")) {
            sUserAgent.addProperty("APP-VER", getAppVer(context))
        }
        if (!sUserAgent.has("OS-VER")) {
            sUserAgent.addProperty("OS-VER", Build.VERSION.RELEASE)
        }
        }
    }

    /**
     * A failed lookup yields SystemError instead of throwing; getAppVer and getAppBuild follow the
     * same rule.
     */
    private fun getBuildType(context: Context): String {
        var currentBuildType = ERROR

        try {
            currentBuildType = MiscUtils.getBuildType(context)
        } catch (e: UtilException) {
            L.exception(e)
        } catch (e: PackageManager.NameNotFoundException) {
            L.exception(e)
        }

        return currentBuildType
    }

    private fun getAppVer(context: Context): String {
        var currentAppVer = ERROR

        try {
            // Keeps the part before the first hyphen, e.g. 3.2.1-beta becomes 3.2.1.
            currentAppVer = MiscUtils.getApplicationVersionName(context).split("-")[0]
        } catch (e: UtilException) {
            e.printStackTrace()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return currentAppVer
    }

    private fun getAppBuild(context: Context): String {
        var currentAppBuild = ERROR

        try {
            currentAppBuild = MiscUtils.getBuildVersion(context)
        } catch (e: UtilException) {
            e.printStackTrace()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return currentAppBuild
    }
}
