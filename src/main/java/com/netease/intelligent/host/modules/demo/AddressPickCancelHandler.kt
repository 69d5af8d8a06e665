/*
 * A no-argument callback that reports a negative result as a toast, built from a one-entry map
 * through the shared Gson.
 */
package com.netease.intelligent.host.modules.demo

import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.widget.toast.ToastExt

internal object AddressPickCancelHandler : Function0<Unit> {
    override fun invoke() {
        // The toast text is {"confirm":false}.
        ToastExt.showToast(GsonUtil.gson.toJson(mapOf("confirm" to false)))
    }
}
