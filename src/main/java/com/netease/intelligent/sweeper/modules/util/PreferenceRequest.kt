/*
 * Mapping step that turns an Equip into a request setting one cleaning preference, with the
 * preference type and value enums fixed at construction.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.Action
import com.netease.intelligent.sweeper.model.PreferenceTypeEnum
import com.netease.intelligent.sweeper.model.PreferenceValueEnum

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * 清扫偏好设置请求
 */
internal class PreferenceRequest(private val type: PreferenceTypeEnum, private val value: PreferenceValueEnum) : Function<Equip, ObservableSource<out ResponseWrapper<Any>>> {

    override fun apply(it: Equip): ObservableSource<out ResponseWrapper<Any>> {
        // Sends each enum's value field, not the enum itself, after the device id.
        return RetrofitUtil.createService(Action::class.java).setCleanPreference(it.id, type.value, value.value)
    }

}
