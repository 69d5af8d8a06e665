/*
 * Maps log fault codes 0 to 6 to constants through their Gson @SerializedName strings; 0 means no
 * fault and every other code names a missing item or condition.
 */
package com.netease.intelligent.sweeper.model

import com.google.gson.annotations.SerializedName

enum class LogFaultTypeEnum {
    // 0：正常
    // 1：电量不足
    // 2：缺水
    // 3：缺二合一滤网
    // 4：缺尘袋
    // 5：缺拖布
    // 6：地图不匹配

    @SerializedName("0")
    Normal,

    @SerializedName("1")
    LowPower,

    @SerializedName("2")
    NoWater,

    @SerializedName("3")
    NoTwoInOne,

    @SerializedName("4")
    NoDust,

    @SerializedName("5")
    NoMop,

    @SerializedName("6")
    MapNotMatch,

}
