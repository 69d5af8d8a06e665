/*
 * Wraps the URS login SDK as a lazily created singleton. The first getInstance call sets the SDK
 * host, debug mode, product keys and three global error handlers, and each later call returns the
 * same instance. Each login, SMS and logout request attaches a fresh ListenerWrapper, which turns
 * SDK callbacks into UrsListener success and error calls. Login state is read back from the id and
 * token stored in NEConfig.
 */
package com.netease.intelligent.kernel.auth.urs

import android.text.TextUtils
import code.solution.base.CustomContext
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.base.util.UtilException
import com.netease.loginapi.NEConfig
import com.netease.loginapi.URSdk
import com.netease.loginapi.expose.URSAPI
import com.netease.loginapi.expose.URSAPICallback
import com.netease.loginapi.expose.URSAPIs
import com.netease.loginapi.expose.vo.LoginOptions

class UrsService private constructor(context: CustomContext) {

    companion object {
        @Volatile
        private var sInstance: UrsService? = null
        /**
         * These values are read only in init, so they must be set before the first getInstance
         * call; later changes do not reach the SDK.
         */
        var sHost: String? = null
        var sProductName: String? = null
        var sServerPubKey: String? = null
        var sClientPriKey: String? = null

        fun getInstance(context: CustomContext): UrsService {
            // Double-checked locking: the volatile field lets callers skip the lock once the
            // instance is set, and the recheck inside stops two threads from both constructing it.
            // Only the first caller's context is used.
            if (sInstance == null) {
                synchronized(UrsService::class.java) {
                    sInstance = sInstance ?: UrsService(context)
                }
            }
            return sInstance!!
        }

        private fun api(listener: UrsListener): URSAPIs = URSdk.attach(ListenerWrapper.build(listener))
    }

    init {
        if (!TextUtils.isEmpty(sHost)) {
            NEConfig.setHost(sHost)
        }

        // URS: 设置是否打开调试开关
        try {
            if (MiscUtils.isDebuggable(context.appContext)) {
                NEConfig.openSdkDebug()
            }
        } catch (e: UtilException) {
            e.printStackTrace()
        }

        URSdk.createAPI(context.appContext, sProductName, sServerPubKey, sClientPriKey)
        URSdk.addGlobalErrorHandler(WildcardErrorHandler())
        URSdk.addGlobalErrorHandler(IOErrorHandler())
        URSdk.addGlobalErrorHandler(RuntimeErrorHandler())
    }


    /**
     * 查询用户认证状态
     */
    fun isAuthed(): Boolean {
        var id: String? = null
        var token: String? = null
        // If either read throws, the unread value stays null, so the result is false.
        try {
            id = NEConfig.getId()
            token = NEConfig.getToken()
        } catch (e: Exception) {
            L.exception(e)
        }
        return id != null && token != null
    }

    fun requestInitMobApp() {
        if (NEConfig.needMobInit()) {
            URSdk.customize(null).build().requestInitMobApp()
        }
    }


    /**
     * 获取短信验证码
     */
    fun acquireSmsCode(phone: String, listener: UrsListener) {
        api(listener).aquireSmsCode(phone)
    }


    /**
     * 使用验证码登录
     */
    fun verifySmsCode(phone: String, code: String, listener: UrsListener) {
        api(listener).vertifySmsCode(phone, code, LoginOptions(LoginOptions.AccountType.MOBILE))
    }

    /**
     * 退出登录
     */
    fun requestLogout(listener: UrsListener) {
        api(listener).requestLogout()
    }

    /**
     * 登录
     */
    fun mailLogin(account: String, password: String, listener: UrsListener) {
        api(listener).requestURSLogin(account, password, LoginOptions(LoginOptions.AccountType.EMAIL))
    }

    fun getId(): String? {
        return NEConfig.getId()
    }

    fun getToken(): String? {
        return NEConfig.getToken()
    }


    private class ListenerWrapper private constructor(internal var mListener: UrsListener) : URSAPICallback {

        companion object {
            fun build(listener: UrsListener): ListenerWrapper {
                return ListenerWrapper(listener)
            }
        }

        /**
         * The response and tag are ignored, so listeners learn only that the call succeeded.
         */
        override fun onSuccess(api: URSAPI?, response: Any?, tag: Any?) {
            mListener.success()
        }

        override fun onError(api: URSAPI?, errorType: Int, code: Int, errorDescription: Any?, tag: Any?) {
            // The description is serialized to JSON text, and the SDK error type is dropped.
            mListener.error(code, GsonUtil.gson.toJson(errorDescription))
        }
    }


}
