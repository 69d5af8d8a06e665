/*
 * Implements ScalesApi by forwarding the home and bind calls, arguments unchanged, to ScalesEntry,
 * which sets configuration and launches the screens.
 */
package com.netease.intelligent.scales.api

import android.content.Context

import com.netease.intelligent.components.scales.ScalesApi

class ScalesApiImpl : ScalesApi {

    override fun showHome(productId: Int, equipId: String) {
        ScalesEntry.showHome(productId, equipId)
    }

    override fun showBind(context: Context, productId: Int, qrCode: String?, onSuccess: ((equipId: String) -> Unit)?) {
        ScalesEntry.showBind(context, productId, qrCode, onSuccess)
    }

}
