/*
 * Maps the device's water-level codes 10 to 13 to constants that each carry a display label, for
 * use both with Gson and with raw integers.
 */
package com.netease.intelligent.sweeper.model

import com.google.gson.annotations.SerializedName

enum class WaterControlEnum {

    // 关闭
    @SerializedName("10") Close(10, "关闭"),

    // 小
    @SerializedName("11") Less_Water(11, "小"),

    // 中
    @SerializedName("12") Normal_Water(12, "中"),

    // 大
    @SerializedName("13") More_Water(13, "大");

    var value = 0
    val mName: String

    private constructor(value: Int, name: String) {
        this.value = value
        this.mName = name
    }

    companion object {
        /**
         * Unknown codes fall back to Normal_Water; for example, valueOf(7) returns Normal_Water
         * instead of throwing.
         */
        fun valueOf(value: Int): WaterControlEnum {
            return when (value) {
                10 -> Close
                11 -> Less_Water
                12 -> Normal_Water
                13 -> More_Water
                else -> Normal_Water
            }
        }
    }

}
