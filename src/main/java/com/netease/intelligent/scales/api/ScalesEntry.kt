/*
 * Entry points for the scales screens: each stores the product id in ScalesConfig before
 * launching, home also resets ScalesManager and focuses one device, and bind can report the bound
 * device id back.
 */
package com.netease.intelligent.scales.api

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.scales.config.ScalesConfig
import com.netease.intelligent.scales.modules.bind.BindActivity
import com.netease.intelligent.scales.modules.home.HomeActivity
import com.netease.intelligent.scales.util.ScalesManager

object ScalesEntry : BaseEntry() {

    /**
     * 首页入口
     */
    fun showHome(productId: Int, equipId: String) {
        ScalesConfig.productId = productId
        // Clear runs before focus so the reset does not undo the focus on equipId.
        ScalesManager.clear()
        ScalesManager.focus(equipId)
        startActivity(HomeActivity.buildIntent(context))
    }

    /**
     * 绑定入口
     */
    fun showBind(context: Context, productId: Int, qrcode: String?, onSuccess: ((equipId: String) -> Unit)? = null) {
        ScalesConfig.productId = productId
        val intent: Intent = BindActivity.buildIntent(context, productId, qrcode)
        // Only a BaseActivity gets the bind result; any other context just starts the screen, so
        // onSuccess is never called in that case.
        if (context is BaseActivity) {
            startActivityForResult(context, intent, object : ResultCallback {
                override fun onResult(resultCode: Int, data: Intent?) {
                    if (resultCode == Activity.RESULT_OK) {
                        // onSuccess fires only for RESULT_OK with a non-null Equip under the
                        // "equip" extra; any other outcome is dropped without notice.
                        val equip = data?.getSerializableExtra("equip") as Equip?
                        if (equip != null) {
                            onSuccess?.invoke(equip.id)
                        }
                    }
                }
            })
        } else {
            startActivity(intent)
        }
    }

}
