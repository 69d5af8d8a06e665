/*
 * Adds the user-agent header built by HeaderManager from the application context to every request,
 * then sends the rebuilt request on down the OkHttp chain.
 */
package com.netease.intelligent.kernel.network.okhttp

import code.solution.base.BaseApplication
import com.netease.intelligent.kernel.network.HeaderManager
import okhttp3.Interceptor
import okhttp3.Response

class CommonHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): Response? {
        val request = chain?.request()
        val requestBuilder = request?.newBuilder()
        // Each header in this array is appended with addHeader, which keeps any existing header of
        // the same name instead of replacing it.
        val headers = arrayOf(HeaderManager.generateUserAgentHeader(BaseApplication.getContext()))
        for (header in headers) {
            requestBuilder?.addHeader(header.name, header.value)
        }
        val newRequest = requestBuilder?.build()
        return chain?.proceed(newRequest!!)
    }
}
