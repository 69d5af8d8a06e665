/*
 * Opens the app's login screens: phone login with a target to open afterwards, mail login, and a
 * WeChat authorization request. showLogin passes its target to PhoneLoginActivity under
 * PhoneLoginActivity.FORWARD_URL, and that activity reads it back after a successful login. WeChat
 * login keeps a single API client in sWeixinApi, shared across calls, and registers the app only
 * when it first creates that client.
 */
package com.netease.intelligent.kernel.login

import android.content.Context
import android.content.Intent
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.kernel.vender.share.weixin.WXBaseUtil
import com.netease.intelligent.kernel.vender.share.weixin.WXConstants
import com.netease.intelligent.hub.Entry
import com.tencent.mm.sdk.modelmsg.SendAuth
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.WXAPIFactory

/**
 * @description 账户登录相关的操作
 */
object LoginEntry : BaseEntry() {

    /**
     * Built on first access and then reused for every showLogin call that has no target.
     */
    val FORWARD_HOME by lazy {
        Entry.createUrl("router/home")
    }

    fun showLogin(forwardUrl: String?) {
        val intent = Intent(IntelligentApplication.INSTANCE, PhoneLoginActivity::class.java).apply {
            // A null forwardUrl falls back to FORWARD_HOME, so the extra is always present.
            putExtra(PhoneLoginActivity.FORWARD_URL, forwardUrl ?: FORWARD_HOME)
            // Drops the screens behind login from the back stack (CLEAR_TASK needs NEW_TASK), so
            // back from login does not return to them.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(intent)
    }

    fun showMailLogin()
    {
        startActivity(MailLoginActivity::class.java)
    }

    /**
     * 微信登录
     */
    private var sWeixinApi: IWXAPI? = null

    fun showWeixinLogin(context: Context) {
        // This separate client is used only for the install check, and the !! throws if
        // createWXAPI returns null.
        val weixin = WXBaseUtil.createWXAPI(context)!!
        if (weixin.isWXAppInstalled) {
            // Only the first call creates and registers the client; later calls reuse it, along
            // with the context that was passed first.
            if (sWeixinApi == null) {
                val appId: String = WXConstants.getAppId(context)
                sWeixinApi = WXAPIFactory.createWXAPI(context, appId, true)
                sWeixinApi!!.registerApp(WXConstants.getAppId(context))
            }
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = WXConstants.getStateAuthApp(context)
            req.transaction = WXBaseUtil.buildTransaction("auth")
            sWeixinApi!!.sendReq(req)
        } else {
            // No auth request is sent when WeChat is not installed; the user only sees this toast.
            UIUtils.showToast(context, "没有安装微信～")
        }
    }
}
