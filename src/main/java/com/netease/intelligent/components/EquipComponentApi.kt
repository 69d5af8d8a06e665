/*
 * Device API for showing a device's home or binding one; binding may report the new equipId
 * through onSuccess.
 */
package com.netease.intelligent.components

import android.content.Context

interface EquipComponentApi : ComponentApi {

    companion object {
        const val RESULT_OK: Int = 0
        const val RESULT_CANCEL: Int = -1
    }

    fun showHome(productId: Int, equipId: String)

    fun showBind(context: Context, productId: Int, qrCode: String? = null, onSuccess: ((equipId: String) -> Unit)? = null)

}
