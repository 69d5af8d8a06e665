/*
 * Maps clean-log type codes to enum constants for Gson, which reads and writes each constant by
 * its @SerializedName string rather than by its name or ordinal. The codes are sparse, so values
 * such as 4 have no constant, and Gson turns an unknown value into null.
 */
package com.netease.intelligent.sweeper.model

import com.google.gson.annotations.SerializedName

enum class LogCleanTypeEnum {
    // 合法值区间
    //1：定时自动清扫
    //2：自动清扫
    //3：局部清扫
    //5:定点清扫
    //6:部位清扫
    //7:侧边清扫
    //8:自动拖地
    //9:区域清扫
    //10:房间清扫
    //11: 定点巡航
    //12:清扫方案
    //注意枚举名和value值的不一样

    @SerializedName("1")
    ScheduleClean,

    @SerializedName("2")
    AutoClean,

    @SerializedName("3")
    InSituClean,

    @SerializedName("5")
    SpotClean,

    @SerializedName("6")
    PartClean,

    @SerializedName("7")
    SideClean,

    @SerializedName("8")
    AutoMop,

    @SerializedName("9")
    AreaClean,

    @SerializedName("10")
    RoomClean,

    @SerializedName("11")
    PatrolClean,

    @SerializedName("12")
    SchemeClean,

    /**
     * Codes 20 to 43 are grouped in tens by task: 20 for auto clean, 25 for room clean, 30 for
     * auto mop and 40 for side clean. The offset gives the cause: 0 is low power, 1 is no water
     * box, 2 is no mop and 3 is map mismatch.
     */
    @SerializedName("20")
    AutoCleanFailLowPower,

    @SerializedName("21")
    AutoCleanFailNoWaterBox,

    @SerializedName("23")
    AutoCleanFailNoMatchMap,

    @SerializedName("25")
    RoomCleanFailLowPower,

    @SerializedName("26")
    RoomCleanFailNoWaterBox,

    @SerializedName("28")
    RoomCleanFailNoMatchMap,

    @SerializedName("30")
    AutoMopFailLowPower,

    @SerializedName("31")
    AutoMopFailNoWaterBox,

    @SerializedName("32")
    AutoMopFailNoMop,

    @SerializedName("33")
    AutoMopFailNoMatchMap,

    @SerializedName("40")
    SideCleanFailLowPower,

    @SerializedName("41")
    SideCleanFailNoWaterBox,

    @SerializedName("43")
    SideCleanFailNoMatchMap,

    //定时任务
    @SerializedName("52")
    ScheduleAutoClean,

    @SerializedName("57")
    ScheduleSideClean,

    @SerializedName("58")
    ScheduleAutoMop,

    @SerializedName("60")
    ScheduleRoomClean,

    @SerializedName("62")
    ScheduleSchemeClean,
}
