/*
 * Host API for the home screen, a device's home, binding and configuring devices, and share
 * screens; binding reports the bound equipId through an optional onSuccess.
 */
package com.netease.intelligent.components.host

import android.content.Context
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.components.ComponentApi

interface HostApi : ComponentApi {

    fun showHome(context: Context)

    fun showEquipHome(context: Context, equipId: String)

    fun equipBind(context: Context, productId: Int, ignoreWap: Boolean = false, onSuccess: ((equipId: String) -> Unit)? = null)

    /**
     * Needs a BaseActivity rather than a plain Context, and its callback carries no equipId.
     */
    fun equipConfig(context: BaseActivity, productId: Int, onSuccess: (() -> Unit)? = null)

    fun showBind(context: Context, productId: Int, qrCode: String? = null, ignoreWap: Boolean = false, onSuccess: ((equipId: String) -> Unit)? = null)

    fun showShareEquip(context: Context, index: Int)

    fun showShareEquipInviteUser(context: Context, equipId: String)

}
