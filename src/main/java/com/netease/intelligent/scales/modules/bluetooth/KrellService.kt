/*
 * Declares the scale's BLE protocol as an interface extending BleService. Methods named listen
 * take no arguments and carry one @Notify class each, for measurement and status notifications.
 * Every command method carries @Send plus a @Notify list of possible replies. Its parameters are
 * annotated with @Data lengths in field order, starting with a one-byte type whose default is a
 * distinct code from 0x31 to 0x39. For createUser the lengths total 1+4+1+1+1+1+2 = 11. Because
 * type comes first and has a default, a caller keeps the default only by passing the later
 * arguments by name, for example syncTime(time = now).
 */
package com.netease.intelligent.scales.modules.bluetooth

import com.netease.intelligent.base.bluetooth.base.Data
import com.netease.intelligent.base.bluetooth.base.Notify
import com.netease.intelligent.base.bluetooth.base.Send
import com.netease.intelligent.base.bluetooth.number.UnsignedInt
import com.netease.intelligent.base.bluetooth.service.BleService
import com.netease.intelligent.scales.modules.bluetooth.packages.AckResponse
import com.netease.intelligent.scales.modules.bluetooth.packages.BIAMeasurementResponseOne
import com.netease.intelligent.scales.modules.bluetooth.packages.BIAMeasurementResponseThree
import com.netease.intelligent.scales.modules.bluetooth.packages.BIAMeasurementResponseTwo
import com.netease.intelligent.scales.modules.bluetooth.packages.HeartMeasurementResponse
import com.netease.intelligent.scales.modules.bluetooth.packages.HistoryAskPackageOne
import com.netease.intelligent.scales.modules.bluetooth.packages.HistoryAskPackageThree
import com.netease.intelligent.scales.modules.bluetooth.packages.HistoryAskPackageTwo
import com.netease.intelligent.scales.modules.bluetooth.packages.KrellTransportNotifyPackage
import com.netease.intelligent.scales.modules.bluetooth.packages.NackResponse
import com.netease.intelligent.scales.modules.bluetooth.packages.NokResponse
import com.netease.intelligent.scales.modules.bluetooth.packages.UserAskPackage
import com.netease.intelligent.scales.modules.bluetooth.packages.UserNearResponse
import com.netease.intelligent.scales.modules.bluetooth.packages.WithShoesResponse

import io.reactivex.Flowable

import java.util.Date

/**
 *  指令状态定义实现接口
 */
interface KrellService : BleService {

    /**
     * 测量BIA1 特征监听
     * @return Flowable<BIAMeasurementResponseOne>
     */
    @Notify([BIAMeasurementResponseOne::class])
    fun listenBIAMeasurement1(): Flowable<BIAMeasurementResponseOne>

    /**
     * 测量BIA2 特征监听
     * @return Flowable<BIAMeasurementResponseTwo>
     */
    @Notify([BIAMeasurementResponseTwo::class])
    fun listenBIAMeasurement2(): Flowable<BIAMeasurementResponseTwo>

    /**
     * 测量BIA3 特征监听
     * @return Flowable<BIAMeasurementResponseThree>
     */
    @Notify([BIAMeasurementResponseThree::class])
    fun listenBIAMeasurement3(): Flowable<BIAMeasurementResponseThree>

    /**
     * 测量Heart 特征监听
     * @return Flowable<HeartMeasurementResponse>
     */
    @Notify([HeartMeasurementResponse::class])
    fun listenHeartMeasurement(): Flowable<HeartMeasurementResponse>

    /**
     * 穿着鞋挂监听
     * @return Flowable<WithShoesResponse>
     */
    @Notify([WithShoesResponse::class])
    fun listenWithShoes(): Flowable<WithShoesResponse>

    /**
     * 用户就绪状态监听
     * @return Flowable<UserNearResponse>
     */
    @Notify([UserNearResponse::class])
    fun listenUserNear(): Flowable<UserNearResponse>

    /**
     * 同步时间
     * @param time 待同步的时间
     * @return Flowable<KrellTransportNotifyPackage>
     */
    @Notify([AckResponse::class, NackResponse::class, NokResponse::class])
    @Send
    fun syncTime(@Data(length = 1) type: Int = 0x31, @Data(length = 5) time: Date): Flowable<KrellTransportNotifyPackage>

    /**
     * 创建用户
     * @return Flowable<AckResponse, NackResponse, NokResponse>
     */
    @Notify([AckResponse::class, NackResponse::class, NokResponse::class])
    @Send
    fun createUser(@Data(length = 1) type: Int = 0x32,
                   @Data(length = 4) userId: UnsignedInt,
                   @Data(length = 1) height: Int,
                   @Data(length = 1) age: Int,
                   @Data(length = 1) sex: Int,
                   @Data(length = 1) weightUnit: Int,
                   @Data(length = 2) weight: Int): Flowable<KrellTransportNotifyPackage>

    /**
     * 更新用户
     * @param type
     * @param userId
     * @param height
     * @param age
     * @param sex
     * @param weightUnit
     * @param weight
     * @return Flowable<AckResponse, NackResponse, NokResponse>
     */
    @Notify([AckResponse::class, NackResponse::class, NokResponse::class])
    @Send
    fun updateUser(@Data(length = 1) type: Int = 0x33,
                   @Data(length = 4) userId: UnsignedInt,
                   @Data(length = 1) height: Int,
                   @Data(length = 1) age: Int,
                   @Data(length = 1) sex: Int,
                   @Data(length = 1) weightUnit: Int,
                   @Data(length = 2) weight: Int): Flowable<KrellTransportNotifyPackage>

    /**
     * 删除用户
     * @param type
     * @param userId
     * @return Flowable<AckResponse, NackResponse, NokResponse>
     */
    @Notify([AckResponse::class, NackResponse::class, NokResponse::class])
    @Send
    fun eraseUser(@Data(length = 1) type: Int = 0x34,
                  @Data(length = 4) userId: UnsignedInt): Flowable<KrellTransportNotifyPackage>

    /**
     * 询问用户
     * @param type
     * @return Flowable<UserAskPackage, NackResponse, NokResponse>
     */
    @Notify([UserAskPackage::class, NackResponse::class, NokResponse::class])
    @Send
    fun askUser(@Data(length = 1) type: Int = 0x37): Flowable<KrellTransportNotifyPackage>

    /**
     * 选择用户
     * @param type
     * @param userId
     * 结果包括提前退出(没人靠近)
     * @return Flowable<AckResponse, NackResponse, NokResponse>
     */
    @Notify([AckResponse::class, NackResponse::class, NokResponse::class])
    @Send
    fun selectUser(@Data(length = 1) type: Int = 0x38,
                   @Data(length = 4) userId: UnsignedInt): Flowable<KrellTransportNotifyPackage>

    /**
     * 重测量
     * @param type
     * @return Flowable<AckResponse, NackResponse, NokResponse>
     */
    @Notify([AckResponse::class, NackResponse::class, NokResponse::class])
    @Send
    fun remeasure(@Data(length = 1) type: Int = 0x39): Flowable<KrellTransportNotifyPackage>

    /**
     * 询问历史记录
     * @param type
     * @return Flowable<HistoryAskPackageOne, HistoryAskPackageTwo, HistoryAskPackageThree, NackResponse, NokResponse>
     */
    @Notify([HistoryAskPackageOne::class,
        HistoryAskPackageTwo::class,
        HistoryAskPackageThree::class,
        NackResponse::class,
        NokResponse::class])
    @Send
    fun askHistory(@Data(length = 1) type: Int = 0x35): Flowable<KrellTransportNotifyPackage>

    /**
     * 清理历史记录
     * @param type
     * @return Flowable<AckResponse, NackResponse, NokResponse>
     */
    @Notify([AckResponse::class, NackResponse::class, NokResponse::class])
    @Send
    fun eraseHistory(@Data(length = 1) type: Int = 0x36): Flowable<KrellTransportNotifyPackage>
}
