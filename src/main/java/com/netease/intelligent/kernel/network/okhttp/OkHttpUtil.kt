/*
 * Builds OkHttpClient instances that share timeouts, the CookieJar, and the parameter, header and
 * network interceptors. Outside release builds, they also share body logging. The client getter
 * builds a new client on each read. On some builds it adds an SSL socket factory that is backed by
 * the platform's default X509 trust manager. Both paths start from baseBuilder, so their
 * interceptor order and settings match.
 */
package com.netease.intelligent.kernel.network.okhttp

import android.os.Build
import android.util.Log
import code.solution.base.BaseApplication
import com.netease.intelligent.base.util.MiscUtils
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object OkHttpUtil {

    /**
     * Nothing is cached, so each read creates a separate client with its own connection pool and
     * dispatcher.
     */
    val client: OkHttpClient
        get() = if (isTrustAllCerts()) {
            defaultSSLSocketFactoryOkHttp
        } else {
            baseBuilder().build()
        }

    private fun baseBuilder(): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .cookieJar(CookieJar())
            .addInterceptor(CommonParameterInterceptor())
            .addInterceptor(CommonHeaderInterceptor())
            .addNetworkInterceptor(CommonNetInterceptor())

        // Logging is added after CommonHeaderInterceptor, so logged requests already carry the
        // user-agent header. The BODY level writes full request and response bodies to logcat.
        if (!MiscUtils.isRelease(BaseApplication.getContext())) {
            val loggingInterceptor =
                HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
                    Log.d("HttpLogging", message)
                })
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(loggingInterceptor)
        }

        return builder
    }

    // Non-release builds on API 23 and lower use an explicitly configured platform trust manager
    private fun isTrustAllCerts(): Boolean {
        return Build.VERSION.SDK_INT <= 23 && !MiscUtils.isRelease(BaseApplication.getContext())
    }

    /**
     * Calls are synchronized, so concurrent reads build clients one at a time. Each call still
     * creates a new trust manager, SSLContext and client.
     */
    @get:Synchronized
    private val defaultSSLSocketFactoryOkHttp: OkHttpClient
        get() {
            try {
                val trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                trustManagerFactory.init(null as KeyStore?)
                // first() throws NoSuchElementException if the factory returns no
                // X509TrustManager. Only GeneralSecurityException is caught below.
                val trustManager = trustManagerFactory.trustManagers
                    .filterIsInstance<X509TrustManager>()
                    .first()
                val sslContext = SSLContext.getInstance("TLS")
                sslContext.init(null, arrayOf<TrustManager>(trustManager), null)
                return baseBuilder().sslSocketFactory(sslContext.socketFactory, trustManager)
                    .build()
            } catch (e: GeneralSecurityException) {
                // Any GeneralSecurityException from getInstance or init becomes an AssertionError
                // that carries no cause.
                throw AssertionError()
            }
        }
}
