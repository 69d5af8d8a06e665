/*
 * Mapping step that turns an Equip into a request setting the device's voice prompts, with the
 * enable flag and volume fixed at construction.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.Action

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * 设置语音请求
 */
internal class VoiceRequest(private val isEnableValue: Int, private val volume: Int) : Function<Equip, ObservableSource<out ResponseWrapper<Any>>> {

    override fun apply(it: Equip): ObservableSource<out ResponseWrapper<Any>> {
        // Both values are sent as plain ints after the device id, with no range check on volume.
        return RetrofitUtil.createService(Action::class.java).setVoice(it.id, isEnableValue, volume)
    }

}
