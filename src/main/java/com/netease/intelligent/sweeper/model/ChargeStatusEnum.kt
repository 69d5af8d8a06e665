package com.netease.intelligent.sweeper.model

import com.google.gson.annotations.SerializedName

// 充电状态
enum class ChargeStatusEnum {

    // 未充电
    @SerializedName("0") Not_Charging,

    // 充电中
    @SerializedName("1") Charging
}
