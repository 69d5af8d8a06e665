package com.netease.intelligent.host.modules.demo

import android.view.View
import code.solution.util.permission.FlyPermission
import com.netease.addresspick.address.view.AddressPickDialog
import com.netease.intelligent.base.util.GpsUtil

class AddressPickClickListener(private val activity: DemoActivity): View.OnClickListener {
    override fun onClick(v: View) {
        // Each click builds a new dialog; confirm and cancel show what was picked, the last two open
        // permission and GPS settings.
        val pickDialog = AddressPickDialog(activity, AddressPickDialog.Address(), AddressPickConfirmHandler, AddressPickCancelHandler, { FlyPermission.openPermissionSetting(activity) }, { GpsUtil.toSetting(activity) })
        pickDialog.show()
    }

}
