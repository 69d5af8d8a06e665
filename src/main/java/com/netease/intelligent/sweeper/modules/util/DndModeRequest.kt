/*
 * Mapping step that turns an Equip into a request setting the device's quiet period, with the
 * enable flag and begin and end times fixed at construction and reused for every device passed in.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.Action

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * 设置勿扰模式请求
 */
internal class DndModeRequest(private val isEnableValue: Int, private val beginTime: Int, private val endTime: Int) : Function<Equip, ObservableSource<out ResponseWrapper<Any>>> {

    /**
     * Arguments go to setQuietTime in the order device id, enable flag, begin time, end time.
     */
    override fun apply(it: Equip): ObservableSource<out ResponseWrapper<Any>> {
        return RetrofitUtil.createService(Action::class.java).setQuietTime(it.id, isEnableValue, beginTime, endTime)
    }

}
