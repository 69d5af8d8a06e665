/*
 * Turns any upstream item into a Flowable that yields true once the Aliyun session is logged in,
 * logging in with an auth code first if needed. The input value is ignored, and only
 * LoginBusiness.isLogin() picks the path. A failed login comes out as a SetupNetworkFailException
 * with code -1, so later error handling sees a setup failure and not the SDK's own code and
 * message.
 */
package com.netease.intelligent.kernel.bind.ui

import com.aliyun.iot.aep.sdk.login.ILoginCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.bind.util.SetupNetworkFailException

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Function

import org.reactivestreams.Publisher

object AliLoginFlowableMapper : Function<Any, Publisher<out Boolean>> {

    override fun apply(it: Any): Publisher<out Boolean> {
        // BUFFER keeps the emitted value if downstream has not requested yet, since the login
        // callback may fire at any time.
        return Flowable.create(object : FlowableOnSubscribe<Boolean> {
            override fun subscribe(emitter: FlowableEmitter<Boolean>) {
                if (LoginBusiness.isLogin()) {
                    L.debug("WifiBindActivity", "阿里云-已登录")
                    emitter.onNext(true)
                } else {
                    L.debug("WifiBindActivity", "阿里云-开始登录")
                    // The pid from Auth is turned into a string and used as the auth code; the
                    // result comes back asynchronously through the callback below.
                    LoginBusiness.authCodeLogin(Auth.getPid().toString(), object : ILoginCallback {
                        override fun onLoginSuccess() {
                            emitter.onNext(true)
                        }

                        override fun onLoginFailed(p0: Int, p1: String?) {
                            emitter.onError(SetupNetworkFailException(-1))
                        }
                    })
                }
            }
        }, BackpressureStrategy.BUFFER)
    }
}
