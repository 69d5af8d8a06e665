/*
 * Auth keeps the signed-in user in memory and mirrors it as JSON under the "USER_INFO" preference
 * key, and it builds login, logout and cookie data from UrsService state. Each login entry point
 * wraps a UrsService callback, or the token exchange in weixinLogin, into a Flowable of
 * ResponseWrapper, where code 0 means success and a failure is emitted as a normal item with an
 * error code and tip. postLogin then fetches the account, handles the newest agreement and calls
 * TuyaManagerProxy.ensureLoginAndHome. isLogin and getPid read user.pid, so they report no user
 * until validate restores a saved record or a login stores one. getCookies, getCookieString and
 * getCookieListForOkHttp turn the current UrsService id and token, plus UA info, into cookies.
 */
package com.netease.intelligent.kernel.auth

import android.text.TextUtils
import code.solution.base.CustomContext
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MyObserver
import com.netease.intelligent.base.util.RxUtils
import com.netease.intelligent.base.util.StringUtils
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.api.handleAnyResponseWithoutMap
import com.netease.intelligent.kernel.auth.urs.UrsListener
import com.netease.intelligent.kernel.auth.urs.UrsService
import com.netease.intelligent.kernel.auth.urs.UrsTokenResponse
import com.netease.intelligent.kernel.auth.user.UserInfo
import com.netease.intelligent.kernel.bind.util.TuyaManagerProxy
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.network.CookieManager
import com.netease.intelligent.util.ciphers.Aes
import com.netease.loginapi.NEConfig
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.functions.Function
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Cookie
import org.greenrobot.eventbus.EventBus
import java.net.HttpCookie

object Auth {

    /**
     * A pid of 0L marks no signed-in user; validate, getUserInfo and getUserInfoWithoutLogin
     * replace this value, and clearCache resets it to a fresh UserInfo.
     */
    var user = UserInfo()

    /**
     * Restores the saved user at startup; a record that fails to parse, or whose pid is 0L, leaves
     * the current user unchanged.
     */
    fun validate(context: CustomContext) {
        SharedPrefsManager.getInstance(context).apply {
            if (contains("USER_INFO")) {
                val userInfo: UserInfo? =
                    Gson().fromJson(getString("USER_INFO"), UserInfo::class.java)
                if (userInfo != null && userInfo.pid != 0L) {
                    user = userInfo
                }
            }
        }
    }

    /**
     * Both listener outcomes call onNext and then onComplete, so a subscriber sees a failure as an
     * item carrying the URS code and the tip from getErrorMsg, never as onError.
     */
    fun acquireSmsCode(context: CustomContext, phone: String): Flowable<ResponseWrapper<Any>> {
        val flowable: Flowable<ResponseWrapper<Any>> = RxUtils.wrapper(Function { emitter ->
            UrsService.getInstance(context)!!.acquireSmsCode(phone, object : UrsListener {
                override fun success() {
                    emitter.onNext(ResponseWrapper(0, null, null))
                    emitter.onComplete()
                }

                override fun error(code: Int, description: String?) {

                    emitter.onNext(
                        ResponseWrapper(code, getErrorMsg(context, code, description), null)
                    )
                    emitter.onComplete()
                }
            })
        })

        return flowable
    }

    /**
     * Only checks the SMS code with UrsService; the account fetch and agreement step come from
     * postLogin.
     */
    fun phoneLogin(
        context: CustomContext,
        phone: String,
        code: String
    ): Flowable<ResponseWrapper<Any>> {
        return postLogin(RxUtils.wrapper(Function { emitter ->
            UrsService.getInstance(context)!!.verifySmsCode(phone, code, object : UrsListener {
                override fun success() {
                    emitter.onNext(ResponseWrapper(0, null, null))
                    emitter.onComplete()
                }

                override fun error(code: Int, description: String?) {

                    emitter.onNext(
                        ResponseWrapper(code, getErrorMsg(context, code, description), null)
                    )
                    emitter.onComplete()
                }
            })
        }), context)
    }

    /**
     * Same flow as phoneLogin, with a mail and password check as the first step.
     */
    fun mailLogin(
        context: CustomContext,
        mail: String,
        password: String
    ): Flowable<ResponseWrapper<Any>> {
        return postLogin(RxUtils.wrapper(Function { emitter ->
            UrsService.getInstance(context)!!.mailLogin(mail, password, object : UrsListener {
                override fun success() {
                    emitter.onNext(ResponseWrapper(0, null, null))
                    emitter.onComplete()
                }

                override fun error(code: Int, description: String?) {

                    emitter.onNext(
                        ResponseWrapper(code, getErrorMsg(context, code, description), null)
                    )
                    emitter.onComplete()
                }
            })
        }), context)
    }

    /**
     * Each flatMap runs its step only when the previous wrapper isOk, and otherwise passes the
     * failed wrapper on unchanged. For example, a check that returns 460 skips getUserInfo,
     * dealNewestAgreement and the doOnNext, and the subscriber receives 460 with its tip. An
     * onError from a later step ends the chain without reaching doOnNext.
     */
    private fun postLogin(
        flowable: Flowable<ResponseWrapper<Any>>,
        context: CustomContext
    ): Flowable<ResponseWrapper<Any>> {
        return flowable.flatMap {
            if (it.isOk()) {
                return@flatMap getUserInfo(context)
            }
            Flowable.just(it)
        }.flatMap {
            if (it.isOk()) {
                return@flatMap dealNewestAgreement()
            }
            Flowable.just(it)
        }.doOnNext { code: ResponseWrapper<Any> ->
            // trigger ensure tuya login and get home, once signed in
            if (code.isOk()) TuyaManagerProxy.ensureLoginAndHome()

        }
    }

    /**
     * Caches and persists the account, posts AuthEvent(true), and then maps the result to a bare
     * success wrapper so that the postLogin chain keeps one item type.
     */
    private fun getUserInfo(context: CustomContext): Flowable<ResponseWrapper<Any>> {
        return API.ACTION.getAccountInfo(1).handleAnyResponse()
            .toFlowable(BackpressureStrategy.BUFFER)
            .doOnNext {
                user = it
                SharedPrefsManager.getInstance(context)
                    .setString("USER_INFO", GsonUtil.gson.toJson(user))

                EventBus.getDefault().post(AuthEvent(true))
            }
            .doOnError {
                // Requests a UrsService logout when the account fetch fails, so the URS session
                // does not stay active while user is still unset; doOnError does not stop the
                // error, which still reaches the subscriber.
                UrsService.getInstance(context)!!.requestLogout(object : UrsListener {
                    override fun success() {
                        //do nothing
                    }

                    override fun error(code: Int, description: String?) {
                        //do nothing
                    }
                })
            }
            .map { ResponseWrapper<Any>(0, null, null) }
    }

    /**
     * Caches and persists the account like getUserInfo, but posts no event, requests no logout on
     * error and emits the UserInfo itself.
     */
    fun getUserInfoWithoutLogin(context: CustomContext): Flowable<UserInfo> {
        return API.ACTION.getAccountInfo().handleAnyResponse()
            .toFlowable(BackpressureStrategy.BUFFER)
            .doOnNext {
                user = it
                SharedPrefsManager.getInstance(context)
                    .setString("USER_INFO", GsonUtil.gson.toJson(user))
            }
    }

    /**
     * The agreement response is passed on as the wrapper that postLogin checks with isOk.
     */
    fun dealNewestAgreement(): Flowable<ResponseWrapper<Any>> {
        return API.ACTION.dealNewestAgreement()
            .handleAnyResponseWithoutMap()
            .toFlowable(BackpressureStrategy.BUFFER)
    }

    /**
     * Trades the code for tokens through weixinToken, builds a query string from them, encrypts it
     * with the NEConfig key and sends it to ursToken. A retCode of 200 is decrypted and stored in
     * NEConfig before success is emitted into postLogin.
     */
    fun weixinLogin(context: CustomContext, code: String):
            Flowable<ResponseWrapper<Any>> = postLogin(RxUtils.wrapper(Function { callback ->

        UrsService.getInstance(context)!!.requestInitMobApp()

        API.ACTION.weixinToken(code).flatMap { wb ->
            if (wb.isOk() && wb.result != null) {
                val source =
                    "target=13&access_token=${wb.result!!.access_token}&refresh_token=${wb.result!!.refresh_token}&openid=${wb.result!!.openid}"
                API.ACTION.ursToken(
                    NEConfig.getId(),
                    Aes.aesEncrypt(source, NEConfig.getKey())!!
                )
            } else {
                // An empty UrsTokenResponse is passed on in place of an error, and onNext then
                // judges it by its retCode.
                Observable.just(UrsTokenResponse())
            }
        }.subscribe(object : MyObserver<UrsTokenResponse>(context) {

            override fun onNext(value: UrsTokenResponse) {
                val code = value.retCode
                if (code == 200) {
                    val decryptedRes = Aes.aesDecrypt(value.result, NEConfig.getKey())
                    // Expects the decrypted text to be a JSON object with string fields username
                    // and token.
                    val json = JsonParser().parse(decryptedRes).asJsonObject
                    NEConfig.setUserName(json.get("username").asString)
                    NEConfig.setToken(json.get("token").asString)
                    // Once the user name, token and pass flag are in NEConfig, UrsService can
                    // treat the session as signed in for the later steps of postLogin.
                    NEConfig.setFlagPass("1")
                    callback.onNext(ResponseWrapper(0, null, null))
                    callback.onComplete()
                } else {
                    callback.onNext(
                        ResponseWrapper(
                            code, getErrorMsg(context, code, value.retDesc), null
                        )
                    )
                    callback.onComplete()
                }
            }

            // A transport or stream error becomes a wrapper with UrsTokenResponse.UNKNOW and the
            // exception message, so postLogin passes it through as a failed login instead of as an
            // error.
            override fun onError(e: Throwable) {
                callback.onNext(
                    ResponseWrapper(
                        UrsTokenResponse.UNKNOW,
                        "网络错误，请稍后再试：${e.message}", null
                    )
                )
                callback.onComplete()
            }
        })
    }), context)

    /**
     * A user counts as logged in only if the local pid is nonzero and UrsService also reports
     * isAuthed; when the pid is 0L, UrsService is not asked.
     */
    fun isLogin(context: CustomContext): Boolean =
        (if (user.pid != 0L) {
            UrsService.getInstance(context)!!.isAuthed()
        } else {
            false
        })

    fun getPid(): Long {
        return user.pid
    }

    /**
     * Local data is cleared, and AuthEvent(false) posted, only after UrsService reports success;
     * on failure the cached user stays and only the error wrapper is emitted.
     */
    internal fun logout(context: CustomContext): Flowable<ResponseWrapper<Any>> {
        return RxUtils.wrapper(Function { emitter ->
            UrsService.getInstance(context)!!.requestLogout(object : UrsListener {

                override fun success() {
                    clearCache(context)
                    emitter.onNext(ResponseWrapper(0, null, null))
                    emitter.onComplete()
                    EventBus.getDefault().post(AuthEvent(false))

                }

                override fun error(code: Int, description: String?) {
                    emitter.onNext(
                        ResponseWrapper(code, getErrorMsg(context, code, description), null)
                    )
                    emitter.onComplete()
                }
            })
        })
    }

    /**
     * Clears the user both in memory and in preferences, so the next validate finds no record to
     * restore.
     */
    fun clearCache(context: CustomContext) {
        user = UserInfo()
        SharedPrefsManager.getInstance(context).remove("USER_INFO")
    }

    fun getCookieString(context: CustomContext): String {
        // The cookies are joined with "; " first, and fixCookie is then applied to the whole
        // joined string.
        return StringUtils.fixCookie(StringUtils.listToString(getCookies(context), "; "))
    }

    /**
     * ONE_TOKEN_ID and ONE_TOKEN are added only when non-empty, while UA-INFO is added whenever no
     * earlier step threw. Any exception is logged, and the cookies gathered so far are returned; a
     * throw from getToken, for example, yields only ONE_TOKEN_ID.
     */
    fun getCookies(context: CustomContext): List<HttpCookie> {
        val cookieList = ArrayList<HttpCookie>()
        try {
            val ursService = UrsService.getInstance(context)!!
            val id = ursService.getId()
            if (!TextUtils.isEmpty(id)) {
                cookieList.add(HttpCookie("ONE_TOKEN_ID", id))
            }
            val token = ursService.getToken()
            if (!TextUtils.isEmpty(token)) {
                cookieList.add(HttpCookie("ONE_TOKEN", token))
            }
            cookieList.add(HttpCookie("UA-INFO", CookieManager.getUaInfoCookie(context.appContext)))
        } catch (e: Exception) {
            L.exception(e)
        }
        return cookieList
    }

    fun getCookieListForOkHttp(context: CustomContext): List<Cookie> {
        val cookieList = ArrayList<Cookie>()
        getCookies(context).forEach {
            val builder = Cookie.Builder()
            // Each value goes through fixCookie, because getCookies stores the raw id and token.
            builder.name(it.name).value(StringUtils.fixCookie(it.value))

            // Every cookie is bound to the API domain that is current at call time, so a list
            // built before a domain switch no longer matches the new domain.
            builder.domain(API.HELPER.getCurrentDomain())
            cookieList.add(builder.build())
        }
        return cookieList
    }

    /**
     * Uses the fixed tip for a known code, else the caller's description, else a generic network
     * message. For example, code 999 with a null description yields the generic text, and code 420
     * yields its fixed text whatever the description is.
     */
    private fun getErrorMsg(context: CustomContext, code: Int, errMsg: String?): String {
        // URS error codes
        var tip = when (code) {
            460, 413 -> "密码错误"
            500 -> "服务器端错误"
            427 -> "id参数无效，需要重新初始化id"
            422 -> "帐号被锁定"
            412, 414, 415, 416, 417, 418, 419,
            412414, 412415, 460416, 460417, 460418, 460419 -> "你的登陆操作过于频繁，请稍后再试"
            602 -> "帐号被锁定"
            401 -> "URL语法错误或参数值非法"
            503 -> "服务器正在维护，请稍后再试"
            420 -> "用户不存在"
            else -> {
                ""
            }
        }
        if (tip.isBlank()) {
            tip = if (TextUtils.isEmpty(errMsg)) "网络错误，请稍后再试" else errMsg!!
        }
        // locked accounts get a dialog instead of a message
        if (code == 422 || code == 602) {
            tip = ""
            // The dialog is launched on the Main dispatcher so that it runs on the main thread
            // whatever thread the callback used; the launch is not awaited, so the empty tip
            // returns at once.
            CoroutineScope(Dispatchers.Main).launch {
                AuthCodeUtil.showAccountLockedDialog(code)
            }
        }
        return tip
    }

}
