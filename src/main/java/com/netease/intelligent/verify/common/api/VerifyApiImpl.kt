/*
 * Implements the VerifyApi component interface by forwarding each call unchanged. verify goes to
 * VerifyEntry with the product, equipment and extra info, and showSetting goes to
 * VerifySettingEntry; the caller's result callback is handed through so events reach it directly.
 */
package com.netease.intelligent.verify.common.api

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.components.verify.VerifyApi
import com.netease.intelligent.verify.modules.setting.VerifySettingEntry
import com.netease.intelligent.verify.modules.verify.VerifyEntry

class VerifyApiImpl : VerifyApi {

    override fun verify(
        context: BaseActivity,
        productId: Int,
        equipId: String,
        extendInfo: Map<String, String?>?,
        resultCallback: (VerifyApi.VerifyEvent) -> Unit
    ) {
        VerifyEntry.verify(context, productId, equipId, extendInfo, resultCallback)
    }

    override fun showSetting(
        context: BaseActivity,
        equipId: String,
        resultCallback: (VerifyApi.VerifyEvent) -> Unit
    ) {
        VerifySettingEntry.showSetting(context, equipId, resultCallback)
    }
}
