package com.netease.intelligent.sweeper.model

import com.google.gson.annotations.SerializedName

// 区域清扫标志: 有记忆地图时才能定点、划区、选房间清扫和设置禁区
enum class AreaCleanFlagEnum {

    // 无记忆地图
    @SerializedName("0") NO_Memory_Map,

    // 有记忆地图
    @SerializedName("1") Have_Memory_Map
}
