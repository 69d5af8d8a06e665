/*
 * Session API: isLogin checks state, while logout and phone, mail or weixinLogin each return a
 * Flowable of ResponseWrapper; the remaining calls read cookies as a list or string, give their
 * domains and sync them.
 */
package com.netease.intelligent.components.kernel

import android.content.Context
import code.solution.base.CustomContext
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.components.ComponentApi
import io.reactivex.Flowable
import java.net.HttpCookie

interface KernelApi : ComponentApi {

    fun isLogin(context: CustomContext): Boolean

    fun logout(context: CustomContext): Flowable<ResponseWrapper<Any>>

    fun phoneLogin(context: CustomContext, phone: String, code: String): Flowable<ResponseWrapper<Any>>

    fun mailLogin(context: CustomContext, mail: String, password: String): Flowable<ResponseWrapper<Any>>

    fun weixinLogin(context: CustomContext, code: String): Flowable<ResponseWrapper<Any>>

    /**
     * forwardUrl defaults to null, so the login screen can be shown without a destination.
     */
    fun showLogin(context: Context, forwardUrl: String? = null)

    fun getCookies(context: CustomContext): List<HttpCookie>

    /**
     * Returns a mutable ArrayList, not a read-only List.
     */
    fun getCookieDomain(): ArrayList<String>

    fun getCookieString(context: CustomContext): String

    fun syncCookie()

}
