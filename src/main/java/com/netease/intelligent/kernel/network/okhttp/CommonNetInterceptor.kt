/*
 * Runs as a network interceptor and passes each request and its response through unchanged.
 */
package com.netease.intelligent.kernel.network.okhttp

import okhttp3.Interceptor
import okhttp3.Response

class CommonNetInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): Response {
        val response = chain!!.proceed(chain.request())

        return response
    }
}
