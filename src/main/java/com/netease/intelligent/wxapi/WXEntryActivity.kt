/*
 * Receives WeChat SDK callbacks: handleIntent parses each launching intent and calls onResp, which
 * routes by transaction prefix to login or share handling. A successful app login starts a login
 * request and keeps the activity open until that request reports back. Every other outcome shows a
 * toast and finishes at once. Share results go out as a broadcast and an EventBus event before the
 * activity closes.
 */
package com.netease.intelligent.wxapi

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import code.solution.base.BaseApplication
import code.solution.base.CustomContext
import com.netease.intelligent.R
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MySubscriber
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.kernel.vender.share.weixin.WXBaseUtil
import com.netease.intelligent.kernel.vender.share.weixin.WXConstants
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.util.BroadcastUtils
import com.netease.intelligent.kernel.vender.share.ShareResultEvent
import com.tencent.mm.sdk.modelbase.BaseReq
import com.tencent.mm.sdk.modelbase.BaseResp
import com.tencent.mm.sdk.modelmsg.SendAuth
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

    private var mWxApi: IWXAPI? = null

    private var mActivity: WXEntryActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this
        mWxApi = WXBaseUtil.createWXAPI(this)
        try {
            // A failure here is only logged, and no callback follows, so the activity stays open.
            mWxApi!!.handleIntent(intent, this)
        } catch (e: Exception) {
            L.exception(e)
        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest delivery. The !! relies on onCreate having
        // already assigned mWxApi.
        setIntent(intent)
        mWxApi!!.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
        baseReq.type
    }

    override fun onResp(baseResp: BaseResp) {
        Log.e("WXEntry", "errCode -> ${baseResp.errCode}")
        Log.e("WXEntry", "errStr -> ${baseResp.errStr}")
        // Transactions starting with auth are login replies, and a null transaction is treated as
        // empty and goes to share handling.
        if ((baseResp.transaction ?: "").startsWith("auth")) {
            // 授权返回
            var state: String? = null

            var code: String? = null
            try {
                // If the cast or a read throws, the exception is swallowed and state and code stay
                // null, which onAuth treats as not an app login.
                val authResp = baseResp as SendAuth.Resp
                state = authResp.state
                code = authResp.code
                Log.e("WXEntry", "state 2-> ${authResp.state}")
                Log.e("WXEntry", "code 2-> ${authResp.code}")
            } catch (e: Exception) {
            }

            onAuth(baseResp, code, state)
        } else {
            // 分享返回
            onShare(baseResp)
        }
    }

    private fun onAuth(baseResp: BaseResp, code: String?, state: String?) {
        val context = BaseApplication.getContext()
        // Only a non-empty state equal to this app's state value counts, and anything else gets
        // the back message even on ERR_OK.
        val isAppAuth = !TextUtils.isEmpty(state) && state == WXConstants.getStateAuthApp(context.appContext)
        val msgRes = when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                // The login path yields 0, so the shared tail skips its toast and finish, and the
                // subscriber finishes once login emits or fails.
                if (isAppAuth && !code.isNullOrBlank()) {
                    val c = this as CustomContext
                    Auth.clearCache(c)
                    Auth.weixinLogin(c, code).showLoadingMask(this, "微信登录中...")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : MySubscriber<ResponseWrapper<out Any>>(
                                    c
                            ) {
                                override fun onError(throwable: Throwable?) {
                                    if (!isValid) return
                                    UIUtils.showToast(BaseApplication.getContext(), R.string.auth_result_err)
                                    finish()
                                }

                                override fun onNext(responseWrapper: ResponseWrapper<out Any>?) {
                                    if (!isValid) return
                                    UIUtils.showToast(BaseApplication.getContext(), responseWrapper!!.errorMsg)
                                    finish()
                                }
                            })
                    0
                } else {
                    R.string.auth_result_back
                }
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                R.string.auth_result_err
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                R.string.auth_result_cancel
            }
            else -> {
                R.string.auth_result_back
            }
        }
        // The other branches yield string resource ids, which are positive, so 0 marks only the
        // login path.
        if (msgRes > 0) {
            UIUtils.showToast(context.appContext, msgRes)
            finish()
        }
    }

    private fun onShare(baseResp: BaseResp) {
        val context = BaseApplication.getContext()
        // indexOf > 0 needs the marker after the first character: a transaction beginning with
        // weixinTimeLine yields weixin.
        val channel = if ((baseResp.transaction ?: "").indexOf("weixinTimeLine") > 0) "weixinTimeLine" else "weixin"
        val result: Int
        val msgRes: Int
        // Result codes are 0 for success, 2 for cancel and 1 for any other error, including a
        // denied request.
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                result = 0 // success
                msgRes = R.string.share_result_succ
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                result = 2 // cancel
                msgRes = R.string.share_result_cancel
            }
            else -> {
                result = 1 // oth err
                msgRes = R.string.share_result_err
            }
        }
        // The broadcast and the EventBus event carry the same result code.
        BroadcastUtils.sendShareBroadcast(context, channel, result)
        val event = ShareResultEvent(result)
        EventBus.getDefault().post(event)
        UIUtils.showToast(context, msgRes)
        finish()
    }

}
