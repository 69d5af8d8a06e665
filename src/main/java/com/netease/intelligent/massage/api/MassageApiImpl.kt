/*
 * Implements MassageApi by forwarding each call to MassageEntry, so callers going through the
 * registered component API get the same behaviour as direct entry calls.
 */
package com.netease.intelligent.massage.api

import android.content.Context

import com.netease.intelligent.components.massage.MassageApi

/**
 * 按摩 api 实现
 */
internal class MassageApiImpl : MassageApi {

    override fun showHome(productId: Int, equipId: String) {
        MassageEntry.showHome(productId, equipId)
    }

    override fun showBind(context: Context, productId: Int, qrCode: String?, onSuccess: ((equipId: String) -> Unit)?) {
        MassageEntry.showBind(context, productId, onSuccess)
    }

}
