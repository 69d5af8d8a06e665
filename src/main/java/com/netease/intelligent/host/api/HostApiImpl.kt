/*
 * Implements HostApi by forwarding each call to HostEntry or ShareEquipEntry: bind, config and
 * home navigation go to HostEntry, while the share-equipment pages go to ShareEquipEntry.
 */
package com.netease.intelligent.host.api

import android.content.Context
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.components.host.HostApi
import com.netease.intelligent.host.modules.shareequip.home.ShareEquipEntry

class HostApiImpl : HostApi {

    override fun equipBind(context: Context, productId: Int, ignoreWap: Boolean, onSuccess: ((String) -> Unit)?) {
        // equipBind is showBind with no QR code: it passes null for qrCode and otherwise forwards
        // the same arguments.
        HostEntry.showBind(context, productId, null, ignoreWap, onSuccess)
    }

    override fun equipConfig(context: BaseActivity, productId: Int, onSuccess: (() -> Unit)?) {
        // HostEntry always receives a lambda, which calls onSuccess only when the caller supplied
        // one.
        HostEntry.showConfig(context, productId) {
            onSuccess?.invoke()
        }
    }

    override fun showShareEquip(context: Context, index: Int) {
        ShareEquipEntry.showHome(context, index)
    }

    override fun showHome(context: Context) {
        HostEntry.showHome()
    }

    override fun showShareEquipInviteUser(context: Context, equipId: String) {
        ShareEquipEntry.showInviteUser(context, equipId)
    }

    override fun showEquipHome(context: Context, equipId: String) {
        HostEntry.showEquipHome(equipId = equipId)
    }

    override fun showBind(context: Context, productId: Int, qrCode: String?, ignoreWap: Boolean, onSuccess: ((String) -> Unit)?) {
        HostEntry.showBind(context, productId, qrCode, ignoreWap, onSuccess)
    }

}
