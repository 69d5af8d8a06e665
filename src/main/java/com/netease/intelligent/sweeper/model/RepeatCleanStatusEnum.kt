package com.netease.intelligent.sweeper.model

import com.google.gson.annotations.SerializedName

// 连续清扫 (二次清扫)
enum class RepeatCleanStatusEnum {

    // 关闭
    @SerializedName("0") Closed,

    // 开启
    @SerializedName("1") Opened
}
