package com.netease.intelligent.host.modules.shareequip

import android.os.Bundle
import com.netease.intelligent.base.framework.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * A page of the add-share flow (add share, input account, reconfirm): it closes when the flow's
 * result is left (OnShareEquipResultEvent). fromHome tells whether the flow began on the share
 * home page or from a device.
 */
open class BaseCloseActivity : BaseActivity() {

    companion object {
        @JvmField
        var fromHome = false

        fun setFromHome(fromHome: Boolean) {
            this.fromHome = fromHome
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onShareEquipResult(event: OnShareEquipResultEvent) {
        finish()
    }
}
