package com.netease.intelligent.kernel.config

import android.content.Context
import code.solution.push.PushManager
import com.netease.intelligent.kernel.auth.urs.UrsService
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.push.CustomPushCallback
import com.netease.intelligent.kernel.push.PushLogger

/**
 * Start-up settings of the kernel, run by KernelLife once the database is open: the sign-in
 * service (read once, when UrsService is first built) and the push client.
 */
object Config {
    private const val URS_PRODUCT = "intelligent"

    fun init(context: Context) {
        UrsService.sProductName = URS_PRODUCT
        UrsService.sServerPubKey = ""
        UrsService.sClientPriKey = ""
        PushManager.init(context, PushLogger::class.java, CustomPushCallback(), API.HELPER.getPushHost())
    }
}
