/*
 * Names the map layer types. Gson uses each @SerializedName string, while code can read the same
 * number from value.
 */
package com.netease.intelligent.sweeper.model

import com.google.gson.annotations.SerializedName

//1：普通图层
//2：房间图层
//3：定点图层
//4：历史轨迹图层
enum class MapMask(val value: Int) {
    @SerializedName("1")
    Normal(0x1),

    @SerializedName("2")
    Zone(0x2),

    @SerializedName("3")
    Spot(0x3),

    @SerializedName("4")
    History(0x4),

    @SerializedName("5")
    Memory(0x5),
}
