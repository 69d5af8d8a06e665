package com.netease.intelligent.host.modules.demo

import android.view.View
import code.solution.util.permission.FlyPermission
import com.netease.addresspick.address.view.AddressPickDialog
import com.netease.intelligent.base.util.GpsUtil

class AddressPickClickListener(private val activity: DemoActivity): View.OnClickListener {
    override fun onClick(v: View) {
        // Each click builds a new dialog; the first two callbacks do nothing, the last two open
        // permission and GPS settings.
        val pickDialog = AddressPickDialog(activity, AddressPickDialog.Address(), { }, { }, { FlyPermission.openPermissionSetting(activity) }, { GpsUtil.toSetting(activity) })
        pickDialog.show()
    }

}
