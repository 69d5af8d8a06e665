/*
 * Builds one shared Retrofit instance on first use and hands out service proxies for interface
 * classes. Each proxy is cached per class behind a soft reference, so it is created again only
 * after the garbage collector clears it.
 */
package com.netease.intelligent.kernel.network.retrofit

import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.network.okhttp.OkHttpUtil
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.ref.SoftReference

object RetrofitUtil {

    /**
     * Built lazily, so API.HELPER and OkHttpUtil.client are first read on the first createService
     * call; the call adapter runs requests on the io scheduler.
     */
    private val retrofit: Retrofit by lazy {
        val builder = Retrofit.Builder()
                .baseUrl(API.HELPER.get())
                .client(OkHttpUtil.client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory())
                .addConverterFactory(GsonEnumConverterFactory())
        builder.build()
    }

    /**
     * Keyed by service interface; a cleared soft reference reads back as null, which makes
     * createService build the proxy again.
     */
    private val serviceMap = HashMap<Class<*>, SoftReference<Any>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> createService(clazz: Class<T>): T {
        var service = serviceMap[clazz]?.get()
        if (service == null) {
            // retrofit.create makes a new proxy on each call, and the cache avoids repeating that.
            service = retrofit.create(clazz)
            serviceMap[clazz] = SoftReference(service as Any)
        }
        return service as T
    }
}
