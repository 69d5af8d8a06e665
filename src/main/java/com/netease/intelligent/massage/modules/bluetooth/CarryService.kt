/*
 * Declares the Carry device's Bluetooth commands and notification streams as a BleService
 * interface. @Send methods take one-byte @Data fields, and every method names in @Notify the model
 * class its Flowable emits. The byte pairs line up with the two-byte frames CarryNotifyDataParser
 * decodes, such as shutDown's 05 05 and the parser's Shutdown case.
 */
package com.netease.intelligent.massage.modules.bluetooth

import com.netease.intelligent.base.bluetooth.base.Data
import com.netease.intelligent.base.bluetooth.base.Notify
import com.netease.intelligent.base.bluetooth.base.Send
import com.netease.intelligent.base.bluetooth.service.BleService
import com.netease.intelligent.massage.model.CarryControlState
import com.netease.intelligent.massage.model.CarryTiming
import com.netease.intelligent.massage.model.FallOff
import com.netease.intelligent.massage.model.Shutdown

import io.reactivex.Flowable

/**
 * setControlState, stop and setTiming all send 02 as the first byte, and stop is setControlState
 * with state 0. A defaulted first comes before a required parameter, so callers must pass state or
 * minute by name to keep that default. A reply of 02 is parsed as CarryTiming only when its second
 * byte is E0 to EF.
 */
interface CarryService : BleService {

    /**
     * 设置背负档位
     */
    @Send
    @Notify(classes = [CarryControlState::class])
    fun setControlState(@Data(length = 1) first: Int = 2, @Data(length = 1) state: Int): Flowable<CarryControlState>

    /**
     * 获取背负档位
     */
    @Send
    @Notify(classes = [CarryControlState::class])
    fun getControlState(
        @Data(length = 1) first: Int = 3,
        @Data(length = 1) second: Int = 0xAA
    ): Flowable<CarryControlState>

    /**
     * 停止背负
     */
    @Send
    @Notify(classes = [CarryControlState::class])
    fun stop(@Data(length = 1) first: Int = 2, @Data(length = 1) state: Int = 0): Flowable<CarryControlState>

    /**
     * 监听背负档位
     */
    @Notify(classes = [CarryControlState::class])
    fun listenControlState(): Flowable<CarryControlState>

    /**
     * 监听按摩椅是否放好
     */
    @Notify(classes = [FallOff::class])
    fun listenFallOff(): Flowable<FallOff>

    /**
     * 关机
     */
    @Send
    @Notify(classes = [Shutdown::class])
    fun shutDown(@Data(length = 1) first: Int = 0x05, @Data(length = 1) second: Int = 0x05): Flowable<Shutdown>

    /**
     * 设置背负时长
     */
    @Send
    @Notify(classes = [CarryTiming::class])
    fun setTiming(@Data(length = 1) first: Int = 2, @Data(length = 1) minute: Int): Flowable<CarryTiming>
}
