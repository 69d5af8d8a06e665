/*
 * Passes each request through the chain unchanged and returns its response as received.
 */
package com.netease.intelligent.kernel.network.okhttp

import okhttp3.Interceptor
import okhttp3.Response

class CommonParameterInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): Response {
        val response = chain!!.proceed(chain.request())

        return response
    }
}
