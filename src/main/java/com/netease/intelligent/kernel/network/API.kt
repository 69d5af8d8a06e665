/*
 * Creates the shared Retrofit service for Action and works out the base URLs the network layer
 * uses. HELPER picks the app, push and H5 hosts by build flavour, in the order develop, alpha,
 * beta, release. The system property intelligent.server overrides the app and push hosts. Test
 * hosts get a prefix read from shared preferences. The same property adds its host to the cookie
 * domains CookieManager checks, and syncCookie copies KernelApi's cookies into the WebView cookie
 * store.
 */
package com.netease.intelligent.kernel.network

import android.net.Uri
import android.text.TextUtils
import code.solution.base.BaseApplication
import code.solution.base.BaseException
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.base.util.StringUtils
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.config.Action
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil

object API {

    /**
     * Built once, when API is first touched, and shared by every caller.
     */
    val ACTION = createService(Action::class.java)

    /**
     * 创建Service
     * @param clazz     Service类
     * @param <T>       限制泛型Service
     * @return          Service实例
     */
    fun <T> createService(clazz: Class<T>): T {
        return RetrofitUtil.createService(clazz)
    }


    object HELPER {
        const val HTTPS_PREFIX = "https://"
        private const val POINT = "."

        /** 域名  */
        const val RELEASE_DOMAIN = "shop.example"

        /** Host  */
        private const val HOST_APP_ALPHA = "t2.shop.example"
        private const val HOST_APP_BETA = "t2.shop.example"
        private const val HOST_APP_DEVELOP = "t.shop.example"
        private const val HOST_APP_ONLINE = "shop.example"

        /** Host  Push  */
        private const val HOST_PUSH_ALPHA = "t2.shop.example"
        private const val HOST_PUSH_BETA = "t2.shop.example"
        private const val HOST_PUSH_DEVELOP = "t.shop.example"
        private const val HOST_PUSH_ONLINE = "shop.example"

        /**
         * The setting that points the app and push hosts at another server (such as the stand-in
         * server on this machine): the system property "intelligent.server", e.g.
         * "http://127.0.0.1:8080". Unset, the hosts below apply.
         */
        private val SERVER: String? get() = System.getProperty("intelligent.server")

        /** PREFIX  */
        private const val TEST_ENC_ONE_PREFIX = "t"
        private const val TEST_ENC_TWO_PREFIX = "t2"
        private const val TEST_ENC_THREE_PREFIX = "t3"
        private const val ON_LINE_PREFIX = ""

        /** Host  H5  */
        private const val HOST_H5_ALPHA = "t2m.shop.example"
        private const val HOST_H5_BETA = "t2m.shop.example"
        private const val HOST_H5_DEVELOP = "tm.shop.example"
        private const val HOST_H5_ONLINE = "m.shop.example"

        fun get(): String {
            // The override is returned verbatim, scheme and port included, and wins over every
            // flavour check below.
            SERVER?.let { return it }
            // The first matching flavour wins; the release branch and the fallback both yield the
            // online host.
            return when {
                MiscUtils.isDevelop(IntelligentApplication.INSTANCE) -> HTTPS_PREFIX + HOST_APP_DEVELOP
                MiscUtils.isAlpha(IntelligentApplication.INSTANCE) -> filterHost(
                    HTTPS_PREFIX + HOST_APP_ALPHA,
                    "//" + TEST_ENC_TWO_PREFIX
                )
                MiscUtils.isBeta(IntelligentApplication.INSTANCE) -> filterHost(
                    HTTPS_PREFIX + HOST_APP_BETA,
                    "//" + TEST_ENC_TWO_PREFIX
                )
                MiscUtils.isRelease(IntelligentApplication.INSTANCE) -> HTTPS_PREFIX + HOST_APP_ONLINE
                else -> HTTPS_PREFIX + HOST_APP_ONLINE
            }
        }

        /**
         * Same override and flavour order as get(), applied to the push hosts.
         */
        fun getPushHost(): String {
            SERVER?.let { return it }
            return when {
                MiscUtils.isDevelop(IntelligentApplication.INSTANCE) -> HTTPS_PREFIX + HOST_PUSH_DEVELOP
                MiscUtils.isAlpha(IntelligentApplication.INSTANCE) -> filterHost(
                    HTTPS_PREFIX + HOST_PUSH_ALPHA,
                    "//" + TEST_ENC_TWO_PREFIX
                )
                MiscUtils.isBeta(IntelligentApplication.INSTANCE) -> filterHost(
                    HTTPS_PREFIX + HOST_PUSH_BETA,
                    "//" + TEST_ENC_TWO_PREFIX
                )
                MiscUtils.isRelease(IntelligentApplication.INSTANCE) -> HTTPS_PREFIX + HOST_PUSH_ONLINE
                else -> HTTPS_PREFIX + HOST_PUSH_ONLINE
            }
        }

        fun getH5Host(): String {
            return when {
                MiscUtils.isDevelop(IntelligentApplication.INSTANCE) -> HTTPS_PREFIX + HOST_H5_DEVELOP
                MiscUtils.isAlpha(IntelligentApplication.INSTANCE) -> filterHost(
                    HTTPS_PREFIX + HOST_H5_ALPHA,
                    "//" + TEST_ENC_TWO_PREFIX
                )
                MiscUtils.isBeta(IntelligentApplication.INSTANCE) -> filterHost(
                    HTTPS_PREFIX + HOST_H5_BETA,
                    "//" + TEST_ENC_TWO_PREFIX
                )
                MiscUtils.isRelease(IntelligentApplication.INSTANCE) -> HTTPS_PREFIX + HOST_H5_ONLINE
                else -> HTTPS_PREFIX + HOST_H5_ONLINE
            }
        }

        val cookieDomain: ArrayList<String>
            get() {
                return ArrayList<String>().apply {
                    this.add(RELEASE_DOMAIN)
                    SERVER?.let { this.add(Uri.parse(it).host ?: it) }
                }
            }

        fun getCurrentDomain(): String {
            return Uri.parse(get()).host ?: get().replace("https://", "")
        }

        fun syncCookie() {
            val host = Hub.api(KernelApi::class).getCookieDomain()

            val cookieManager = android.webkit.CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)

            // Logged-out users, or a pending clear flagged on BaseActivity, lose every WebView
            // cookie before the current ones are written.
            if (!(Hub.api(KernelApi::class).isLogin(BaseApplication.getContext())) || BaseActivity.sNeedClearCookie) {
                clearCookie()
            }
            val cookies =
                Hub.api(KernelApi::class).getCookies(IntelligentApplication.INSTANCE)

            for (cookie in cookies) {
                // Empty-valued cookies are skipped; each other cookie is set once per KernelApi
                // domain with an explicit Domain attribute.
                if (!TextUtils.isEmpty(cookie.value)) {
                    val cookieString = StringUtils.fixCookie(cookie.toString())

                    for (domain in host) {
                        cookieManager.setCookie(domain, "$cookieString; Domain=$domain")
                    }
                }
            }
        }

        private fun clearCookie() {
            val cm = android.webkit.CookieManager.getInstance()
            cm.removeAllCookies(null)
        }

        private fun filterHost(host: String, regString: String): String {
            return Regex(regString).replaceFirst(host, "//" + testHostPrefix)
        }

        /**
         * Read on every access, so a new TEST_ENVIRONMENT_HOST_PREFIX applies on the next host
         * lookup; a read failure is logged and, like an empty value, falls back to t3.
         */
        val testHostPrefix: String get() {
            var testHostPrefix = ""
            try {
                testHostPrefix = SharedPrefsManager.getInstance(BaseApplication.getContext())
                    .getString("TEST_ENVIRONMENT_HOST_PREFIX")
            } catch (e: BaseException) {
                L.exception(e)
            }

            if (TextUtils.isEmpty(testHostPrefix)) {
                testHostPrefix = TEST_ENC_THREE_PREFIX
            }

            return testHostPrefix
        }
    }
}
