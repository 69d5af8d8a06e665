/*
 * Shows a toast for errors raised during URS SDK initialization. It looks up a fixed message by
 * error code and leaves errors from other APIs unhandled.
 */
package com.netease.intelligent.kernel.auth.urs

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray

import com.netease.intelligent.base.util.UIUtils
import com.netease.loginapi.expose.URSAPI
import com.netease.loginapi.expose.URSErrorHandler

internal class WildcardErrorHandler : URSErrorHandler {

    override fun getErrorType(): Int {
        return 7
    }

    /**
     * Returns true for any SDK_INIT error, even an unlisted code such as 404 that shows no toast.
     * Returns false for every other API.
     */
    override fun handle(context: Context, ursapi: URSAPI, errorType: Int, code: Int, errorDescription: Any): Boolean {
        if (ursapi === URSAPI.SDK_INIT) {
            val msg = sMsgSparseArray.get(code)
            if (!TextUtils.isEmpty(msg)) {
                UIUtils.showToast(context, msg)
            }
            return true
        }

        return false
    }

    companion object {

        /**
         * Filled once in the companion init block. get returns null for unknown codes, and isEmpty
         * treats null as empty.
         */
        private val sMsgSparseArray = SparseArray<String>()

        init {
            sMsgSparseArray.put(401, "参数错误")
            sMsgSparseArray.put(402, "初始化操作超过超过次数限制")
            sMsgSparseArray.put(444, "签名错误")
            sMsgSparseArray.put(499, "SDK版本号错误")
            sMsgSparseArray.put(500, "服务器端错误")
            sMsgSparseArray.put(503, "系统繁忙")
        }
    }
}
