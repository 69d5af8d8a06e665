/*
 * Creates and registers the WeChat API handle that the share helpers use, and builds request
 * transaction strings and random strings. The one-argument createWXAPI keeps a single handle in
 * the companion object and retries registration on later calls until it succeeds. The two-argument
 * form builds a fresh handle on every call. Registration errors are logged, not thrown, so callers
 * get a handle back even when registration failed.
 */
package com.netease.intelligent.kernel.vender.share.weixin

import android.content.Context
import com.netease.intelligent.base.util.L
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.WXAPIFactory
import java.util.Random

abstract class WXBaseUtil {

    companion object {
        // IWXAPI 是第三方app和微信通信的openapi接口
        private var sApi: IWXAPI? = null
        /**
         * Set only by a successful registerApp on the shared handle; while registration keeps
         * failing it stays false, so the next call tries again.
         */
        private var sRegisterSucc = false

        fun createWXAPI(context: Context): IWXAPI? {
            val appid = WXConstants.getAppId(context)
            if (sApi == null) {
                sApi = WXAPIFactory.createWXAPI(context, appid, false)
                try {
                    sRegisterSucc = sApi!!.registerApp(appid)
                } catch (e: Exception) {
                    L.exception(e)
                }

            }
            if (!sRegisterSucc) {
                try {
                    sRegisterSucc = sApi!!.registerApp(appid)
                } catch (e: Exception) {
                    L.exception(e)
                }

            }
            return sApi
        }

        fun createWXAPI(context: Context, appid: String): IWXAPI {
            var registerResult = false
            val api = WXAPIFactory.createWXAPI(context, appid, false)
            try {
                registerResult = api.registerApp(appid)
            } catch (e: Exception) {
                L.exception(e)
            }

            if (!registerResult) {
                try {
                    api.registerApp(appid)
                } catch (e: Exception) {
                    L.exception(e)
                }

            }
            return api
        }

        /**
         * 生成请求的 transaction 标识
         * @param type prefix, may be null
         */
        fun buildTransaction(type: String?): String {
            // Concatenates the prefix with the current time in milliseconds, e.g. type "img" with
            // a clock of 12345 gives "img12345".
            return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
        }

        /**
         * 生成随机串
         */
        fun genNonceStr(): String {
            val random = Random()
            return MD5.getMessageDigest(random.nextInt(10000).toString().toByteArray())
        }
    }

}
