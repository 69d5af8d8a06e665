/*
 * Shows a toast for URS SDK I/O errors. It checks that the error type equals its own getErrorType
 * value, then looks up the code in a static table of user messages.
 */
package com.netease.intelligent.kernel.auth.urs

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.netease.intelligent.base.util.UIUtils
import com.netease.loginapi.expose.URSAPI
import com.netease.loginapi.expose.URSErrorHandler

/**
 * 对于URS 与 I/O 相关的异常进行处理
 **/
class IOErrorHandler : URSErrorHandler {

    companion object {
        private var sMsgSparseArray = SparseArray<String>()

        init {
            sMsgSparseArray.put(1001, "URL非法")
            sMsgSparseArray.put(1002, "SDK使用了不支持的字符集")
            sMsgSparseArray.put(1003, "不合法的参数")
            sMsgSparseArray.put(1004, "JSON格式异常")
            sMsgSparseArray.put(1006, "加密SDK数据时发生异常")
            sMsgSparseArray.put(1007, "解密SDK数据时发生异常")
            sMsgSparseArray.put(1020, "不合法的SDK响应类型")
            sMsgSparseArray.put(1022, "服务端响应数据为空")
            sMsgSparseArray.put(1023, "响应数据格式异常")
        }
    }

    override fun handle(context: Context, ursapi: URSAPI, errorType: Int, code: Int, errorDescription: Any): Boolean {
        if (errorType == 1073741824) {
            val msg = sMsgSparseArray.get(code)
            // A code missing from the table gives null, so no toast appears, yet true is still
            // returned.
            if (!TextUtils.isEmpty(msg)) {
                UIUtils.showToast(context, msg)
            }
            return true
        }
        // Returning false reports that this handler did not handle the error.
        return false
    }

    override fun getErrorType(): Int = 1073741824
}
