/*
 * Mapping step that turns an Equip into a device-control request carrying the control type fixed
 * at construction, so one instance sends the same command to whichever device it receives.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.Action
import com.netease.intelligent.sweeper.model.DeviceControlTypeEnum
import com.netease.intelligent.sweeper.model.DeviceCtrlInfo

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * 设备操作请求
 */
internal class DeviceControlRequest(private val type: DeviceControlTypeEnum) : Function<Equip, ObservableSource<out ResponseWrapper<DeviceCtrlInfo>>> {

    /**
     * Sends the enum's value field, not the enum itself, alongside the device id.
     */
    override fun apply(it: Equip): ObservableSource<out ResponseWrapper<DeviceCtrlInfo>> {
        return RetrofitUtil.createService(Action::class.java).deviceCtrl(it.id, type.value)
    }

}
