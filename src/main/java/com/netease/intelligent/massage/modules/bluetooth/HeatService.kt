/*
 * Declares the Heat device's Bluetooth commands and notification streams as a BleService
 * interface. Every @Send method takes five one-byte @Data parameters whose first default is 0x48,
 * which matches the five-byte frames led by 0x48 that HeatNotifyDataParser reads. Every method
 * names in @Notify the model class its Flowable emits. Query methods carry all five bytes as
 * defaults, with 0x52 as the second byte. Setters fix a four- or two-byte prefix and leave the
 * last bytes to the caller. Listen methods have no @Send and no parameters.
 */
package com.netease.intelligent.massage.modules.bluetooth

import com.netease.intelligent.base.bluetooth.base.Data
import com.netease.intelligent.base.bluetooth.base.Notify
import com.netease.intelligent.base.bluetooth.base.Send
import com.netease.intelligent.base.bluetooth.service.BleService
import com.netease.intelligent.massage.model.Electric
import com.netease.intelligent.massage.model.FallOff
import com.netease.intelligent.massage.model.HeatControlState
import com.netease.intelligent.massage.model.HeatState
import com.netease.intelligent.massage.model.HeatTiming
import com.netease.intelligent.massage.model.RunningTiming
import com.netease.intelligent.massage.model.UsbState
import com.netease.intelligent.massage.model.Version

import io.reactivex.Flowable

/**
 * setControlState, stop and shutDown all send 48 4D, and all three expect HeatControlState, the
 * class the parser gives any 484D frame. stop sets part to FF with mode and strength 0, while
 * shutDown sends three zeros. setTiming's 48 57 53 54 and setHeatState's 48 57 4F 4E equal the
 * parser's HeatTiming and HeatState prefixes. getTiming and getHeatTime both return HeatTiming but
 * differ in the third byte, 53 versus 48. Required parameters follow defaulted ones, so callers
 * pass part, mode, strength, min or gear by name to keep the defaults.
 */
interface HeatService : BleService {

    /**
     * 获取版本
     */
    @Send
    @Notify(classes = [Version::class])
    fun getVersion(
        @Data(length = 1) pos0: Int = 0x48,
        @Data(length = 1) pos1: Int = 0x52,
        @Data(length = 1) pos2: Int = 0x43,
        @Data(length = 1) pos3: Int = 0x56,
        @Data(length = 1) pos4: Int = 0x43
    ): Flowable<Version>


    /**
     * 设置部位、模式和强度
     */
    @Send
    @Notify(classes = [HeatControlState::class])
    fun setControlState(
        @Data(length = 1) pos0: Int = 0x48,
        @Data(length = 1) pos1: Int = 0x4D,
        @Data(length = 1) part: Int,
        @Data(length = 1) mode: Int,
        @Data(length = 1) strength: Int
    ): Flowable<HeatControlState>


    /**
     * 获取控制状态
     */
    @Send
    @Notify(classes = [HeatControlState::class])
    fun getControlState(
        @Data(length = 1) pos0: Int = 0x48,
        @Data(length = 1) pos1: Int = 0x52,
        @Data(length = 1) pos2: Int = 0x50,
        @Data(length = 1) pos3: Int = 0x4D,
        @Data(length = 1) pos4: Int = 0x53
    ): Flowable<HeatControlState>


    /**
     * 设置倒计时
     */
    @Send
    @Notify(classes = [HeatTiming::class])
    fun setTiming(
        @Data(length = 1) pos0: Int = 0x48,
        @Data(length = 1) pos1: Int = 0x57,
        @Data(length = 1) pos2: Int = 0x53,
        @Data(length = 1) pos3: Int = 0x54,
        @Data(length = 1) min: Int
    ): Flowable<HeatTiming>

    /**
     * 获取倒计时
     */
    @Send
    @Notify(classes = [HeatTiming::class])
    fun getTiming(
        @Data(length = 1) pos0: Int = 0x48,
        @Data(length = 1) pos1: Int = 0x52,
        @Data(length = 1) pos2: Int = 0x53,
        @Data(length = 1) pos3: Int = 0x54,
        @Data(length = 1) pos4: Int = 0x4D
    ): Flowable<HeatTiming>


    /**
     * 获取运行时间
     */
    @Send
    @Notify(classes = [RunningTiming::class])
    fun getRunningTime(
        @Data(length = 1) pos0: Int = 0x48,
        @Data(length = 1) pos1: Int = 0x52,
        @Data(length = 1) pos2: Int = 0x52,
        @Data(length = 1) pos3: Int = 0x54,
        @Data(length = 1) pos4: Int = 0x4D
    ): Flowable<RunningTiming>


    /**
     * 获取USB状态
     */
    @Send
    @Notify(classes = [UsbState::class])
    fun getUSBState(
        @Data(length = 1) pos0: Int = 0x48,
        @Data(length = 1) pos1: Int = 0x52,
        @Data(length = 1) pos2: Int = 0x55,
        @Data(length = 1) pos3: Int = 0x53,
        @Data(length = 1) pos4: Int = 0x42
    ): Flowable<UsbState>

    /**
     * 监听USB状态
     */
    @Notify(classes = [UsbState::class])
    fun listenUSBState(): Flowable<UsbState>


    /**
     * 获取电量
     */
    @Send
    @Notify(classes = [Electric::class])
    fun getElectric(
        @Data(length = 1) pos0: Int = 0x48,
        @Data(length = 1) pos1: Int = 0x52,
        @Data(length = 1) pos2: Int = 0x42,
        @Data(length = 1) pos3: Int = 0x51,
        @Data(length = 1) pos4: Int = 0x56
    ): Flowable<Electric>

    /**
     * 监听电量
     */
    @Notify(classes = [Electric::class])
    fun listenElectric(): Flowable<Electric>


    /**
     * 停止工作
     */
    @Send
    @Notify(classes = [HeatControlState::class])
    fun stop(
        @Data(length = 1) pos0: Int = 0x48,
        @Data(length = 1) pos1: Int = 0x4D,
        @Data(length = 1) part: Int = 0xFF,
        @Data(length = 1) mode: Int = 0x00,
        @Data(length = 1) strength: Int = 0x00
    ): Flowable<HeatControlState>


    /**
     * 监听档位变化
     */
    @Notify(classes = [HeatControlState::class])
    fun listenControlState(): Flowable<HeatControlState>


    /**
     * 关机
     */
    @Send
    @Notify(classes = [HeatControlState::class])
    fun shutDown(
        @Data(length = 1) pos0: Int = 0x48,
        @Data(length = 1) pos1: Int = 0x4D,
        @Data(length = 1) zero1: Int = 0x00,
        @Data(length = 1) zero2: Int = 0x00,
        @Data(length = 1) zero3: Int = 0x00
    ): Flowable<HeatControlState>


    /**
     * 监听按摩椅是否放好
     */
    @Notify(classes = [FallOff::class])
    fun listenFallOff(): Flowable<FallOff>

    /**
     * 获取加热倒计时
     */
    @Send
    @Notify(classes = [HeatTiming::class])
    fun getHeatTime(
        @Data(length = 1) pos0: Int = 0x48,
        @Data(length = 1) pos1: Int = 0x52,
        @Data(length = 1) pos2: Int = 0x48,
        @Data(length = 1) pos3: Int = 0x54,
        @Data(length = 1) pos4: Int = 0x4D
    ): Flowable<HeatTiming>


    /**
     * 获取加热状态
     */
    @Send
    @Notify(classes = [HeatState::class])
    fun getHeatState(
        @Data(length = 1) pos0: Int = 0x48,
        @Data(length = 1) pos1: Int = 0x52,
        @Data(length = 1) pos2: Int = 0x48,
        @Data(length = 1) pos3: Int = 0x54,
        @Data(length = 1) pos4: Int = 0x53
    ): Flowable<HeatState>

    /**
     * 设置加热状态
     */
    @Send
    @Notify(classes = [HeatState::class])
    fun setHeatState(
        @Data(length = 1) pos0: Int = 0x48,
        @Data(length = 1) pos1: Int = 0x57,
        @Data(length = 1) pos2: Int = 0x4F,
        @Data(length = 1) pos3: Int = 0x4E,
        @Data(length = 1) gear: Int
    ): Flowable<HeatState>


    /**
     * 监听加热状态
     */
    @Notify(classes = [HeatState::class])
    fun listenHeatState(): Flowable<HeatState>
}
