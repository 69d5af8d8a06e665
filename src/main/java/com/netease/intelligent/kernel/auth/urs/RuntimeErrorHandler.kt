/*
 * Turns URS SDK runtime errors, such as network, timeout, SSL and HTTP status failures, into
 * toasts. UrsService registers it globally. It checks that the error type matches its own
 * getErrorType value, then shows the message mapped to the code in a static table that is filled
 * once when the companion loads.
 */
package com.netease.intelligent.kernel.auth.urs

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.netease.intelligent.base.util.UIUtils
import com.netease.loginapi.expose.URSAPI
import com.netease.loginapi.expose.URSErrorHandler

/**
 * URS SDK运行时(Runtime)的异常会通过该Handler返回。
 **/
class RuntimeErrorHandler : URSErrorHandler {

    companion object {
        private var sMsgSparseArray = SparseArray<String>()

        init {
            sMsgSparseArray.put(-1, "SDK内部逻辑异常")
            sMsgSparseArray.put(2002, "网络不可用")
            sMsgSparseArray.put(2003, "连接超时")
            sMsgSparseArray.put(2004, "无法连接")
            sMsgSparseArray.put(2005, "连接中断")
            sMsgSparseArray.put(2010, "HTTPS证书异常 。通常由于使用了非法证书导致。")
            sMsgSparseArray.put(2011, "建立Https连接时发生异常。通常由于时间设置不正确或使用了代理导致。")
            sMsgSparseArray.put(2012, "SSL协议异常。")
            sMsgSparseArray.put(2013, "SSL握手异常。")
            sMsgSparseArray.put(2014, "SSL站点、证书校验异常。")
            sMsgSparseArray.put(2015, "HTTP请求任务被主动或意外终止")
            sMsgSparseArray.put(2016, "返回的HTTP状态码异常")
            sMsgSparseArray.put(2030, "非法的SDK使用")
        }
    }

    override fun handle(context: Context, ursapi: URSAPI, errorType: Int, code: Int, errorDescription: Any): Boolean {
        if (errorType == 536870912) {
            val msg = sMsgSparseArray.get(code)
            // An unmapped code shows nothing but still returns true, so the error counts as
            // handled here.
            if (!TextUtils.isEmpty(msg)) {
                UIUtils.showToast(context, msg)
            }
            return true
        }
        // Other error types get false, marking them as not handled by this handler.
        return false
    }

    override fun getErrorType(): Int = 536870912

}
