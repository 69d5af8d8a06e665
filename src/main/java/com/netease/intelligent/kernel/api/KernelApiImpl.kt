/*
 * Implements KernelApi by handing login state, cookies and sign-in calls to Auth, LoginEntry and
 * API.HELPER. Only logout does work of its own: it wipes the local stores and the Tuya session,
 * then returns Auth's logout stream.
 */
package com.netease.intelligent.kernel.api

import android.content.Context

import code.solution.base.BaseApplication
import code.solution.base.CustomContext

import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.login.LoginEntry
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.store.database.BaseObjectBoxService
import com.netease.intelligent.kernel.store.family.FamilyManager
import com.tuya.smart.home.sdk.TuyaHomeSdk

import io.reactivex.Flowable

import java.net.HttpCookie

class KernelApiImpl : KernelApi {

    override fun getCookieDomain(): ArrayList<String> = API.HELPER.cookieDomain

    override fun isLogin(context: CustomContext): Boolean {
        return Auth.isLogin(context)
    }

    /**
     * The context argument is not used; LoginEntry receives only the forward URL, which may be
     * null.
     */
    override fun showLogin(context: Context, forwardUrl: String?) {
        LoginEntry.showLogin(forwardUrl)
    }

    override fun getCookies(context: CustomContext): List<HttpCookie> {
        return Auth.getCookies(context)
    }

    override fun getCookieString(context: CustomContext): String {
        return Auth.getCookieString(context)
    }

    override fun syncCookie() {
        API.HELPER.syncCookie()
    }

    override fun mailLogin(context: CustomContext, mail: String, password: String): Flowable<ResponseWrapper<Any>> {
        return Auth.mailLogin(context, mail, password)
    }

    override fun phoneLogin(context: CustomContext, phone: String, code: String): Flowable<ResponseWrapper<Any>> {
        return Auth.phoneLogin(context, phone, code)
    }

    override fun weixinLogin(context: CustomContext, code: String): Flowable<ResponseWrapper<Any>> {
        return Auth.weixinLogin(context, code)
    }

    /**
     * All local clearing below runs as soon as logout is called, whether or not anyone subscribes
     * to the returned Flowable. The box store is closed before its files are deleted, then
     * reinitialised so later database calls find an open, empty store.
     */
    override fun logout(context: CustomContext): Flowable<ResponseWrapper<Any>> {
        BaseObjectBoxService.boxStore.close();
        BaseObjectBoxService.boxStore.deleteAllFiles()
        BaseObjectBoxService.init(context.appContext)

        // Zeroes the last equipment sync time and removes the saved Tuya home id from shared
        // preferences.
        SharedPrefsManager.getInstance(BaseApplication.getContext() as CustomContext).setLong("LAST_EQUIP_DATA_SYNC_TIME",0L)
        SharedPrefsManager.getInstance(BaseApplication.getContext() as CustomContext).remove("TUYA_HOME_ID")
        // A null callback is passed, so the result of the Tuya logout is not observed.
        TuyaHomeSdk.getUserInstance().logout(null)

        FamilyManager.clearData()
        return Auth.logout(context)
    }
}
