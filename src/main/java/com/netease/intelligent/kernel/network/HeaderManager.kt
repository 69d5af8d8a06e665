/*
 * Builds the User-Agent header once per process and returns that same Header on later calls. Its
 * value starts from the system http.agent string. Then come app name, product, version, build
 * type, source and an optional keyword.
 */
package com.netease.intelligent.kernel.network

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.base.util.UtilException

/**
 * Header信息管理类
 * 存放header信息
 */
object HeaderManager {

    private var sUserAgentHeader: Header? = null

    fun generateUserAgentHeader(context: Context): Header {
        // Double-checked locking builds the header once for concurrent first callers; after that
        // the value never changes, even if app info does.
        if (sUserAgentHeader == null) {
            synchronized(this) {
                if (sUserAgentHeader == null) {
                    sUserAgentHeader = Header("User-Agent", getUserAgent(context))
                }
            }
        }
        return sUserAgentHeader!!
    }

    fun getUserAgent(context: Context): String {
        // 获取http.agent
        var defaultUserAgent: String? = System.getProperty("http.agent")

        // 应用版本号
        var version: String
        try {
            version = MiscUtils.getApplicationVersionName(context).split("-")[0]
        } catch (e: PackageManager.NameNotFoundException) {
            version = ""
            L.exception(e)
        } catch (e: UtilException) {
            version = ""
            L.exception(e)
        }

        // buildType
        var buildType: String
        try {
            buildType = MiscUtils.getBuildType(context)
        } catch (e: PackageManager.NameNotFoundException) {
            buildType = "release"
            L.exception(e)
        } catch (e: UtilException) {
            buildType = "release"
            L.exception(e)
        }

        // 渠道
        val source = MiscUtils.getSource(context)
        // An agent string A becomes A Name/Product/3.2.1/debug/Source, with /Keyword added only
        // when non-empty. A failed version lookup leaves an empty segment, and a failed build-type
        // lookup gives release.
        defaultUserAgent += (" " + MiscUtils.getApplicationName(context)
                + "/" + MiscUtils.getProductName(context) + "/" + version
                + "/" + buildType + "/" + source)
        val keyword = MiscUtils.getKeyWord()
        if (!TextUtils.isEmpty(keyword)) defaultUserAgent += "/$keyword"
        return defaultUserAgent ?: ""
    }
}
