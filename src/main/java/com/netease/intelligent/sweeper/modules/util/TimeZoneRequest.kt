/*
 * Mapping step that turns an Equip into a request setting the device's time zone, using an offset
 * fixed at construction.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.Action

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * 设置时区请求
 */
internal class TimeZoneRequest(private val timeZoneSecond: Int) : Function<Equip, ObservableSource<out ResponseWrapper<Any>>> {

    override fun apply(it: Equip): ObservableSource<out ResponseWrapper<Any>> {
        // The same offset is sent for every Equip passed in, alongside that device's id.
        return RetrofitUtil.createService(Action::class.java).setTimeZone(it.id, timeZoneSecond)
    }

}
