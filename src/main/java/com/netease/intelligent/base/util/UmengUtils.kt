package com.netease.intelligent.base.util

import android.content.Context
import com.umeng.commonsdk.UMConfigure

/** Analytics start: preInit at application start, init once the user has agreed to the privacy terms. */
object UmengUtils {

    private const val APP_KEY = "YOUR_UMENG_APP_KEY"

    @JvmStatic
    fun preInit(context: Context) {
        UMConfigure.preInit(context, APP_KEY, channel())
    }

    @JvmStatic
    fun init(context: Context) {
        UMConfigure.init(context, APP_KEY, channel(), UMConfigure.DEVICE_TYPE_PHONE, null)
    }

    private fun channel(): String = code.solution.base.BaseApplication.getRawSource() ?: "default"
}
