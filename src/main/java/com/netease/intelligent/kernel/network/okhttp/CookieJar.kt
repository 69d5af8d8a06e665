/*
 * Connects OkHttp's cookie callbacks to CookieManager. Cookies from every response are stored
 * without regard to their URL, and cookies for a request are looked up by the request URI.
 */
package com.netease.intelligent.kernel.network.okhttp

import com.netease.intelligent.kernel.network.CookieManager
import okhttp3.Cookie
import okhttp3.HttpUrl

class CookieJar : okhttp3.CookieJar {

    override fun saveFromResponse(url: HttpUrl?, cookies: List<Cookie>?) {
        CookieManager.saveCookies(cookies)
    }

    override fun loadForRequest(url: HttpUrl?): List<Cookie> {
        return CookieManager.getCookies(url!!.uri())
    }
}
