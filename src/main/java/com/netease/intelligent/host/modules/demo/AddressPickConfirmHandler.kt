/*
 * Handles a confirmed address pick by showing a toast with a JSON object that holds a confirm flag
 * of true and the picked province, city and district.
 */
package com.netease.intelligent.host.modules.demo

import com.netease.addresspick.address.view.AddressPickDialog
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.widget.toast.ToastExt

internal object AddressPickConfirmHandler : Function1<AddressPickDialog.Address, Unit> {
    override fun invoke(it: AddressPickDialog.Address) {
        // Each part is turned into its own JSON string first, so the outer object holds quoted,
        // escaped JSON text rather than nested objects.
        ToastExt.showToast(
                GsonUtil.gson.toJson(
                        mapOf(
                                "confirm" to true,
                                "province" to GsonUtil.gson.toJson(it.province),
                                "city" to GsonUtil.gson.toJson(it.city),
                                "district" to GsonUtil.gson.toJson(it.district)
                        )
                )
        )
    }
}
