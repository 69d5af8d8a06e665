/*
 * Maps suction codes 0 to 3 to constants with a display label; Gson reads and writes each one as
 * the code string in its @SerializedName.
 */
package com.netease.intelligent.sweeper.model

import com.google.gson.annotations.SerializedName

enum class WindPowerEnum {

    // 关闭
    @SerializedName("0") Close(0, "关闭"),

    // 安静
    @SerializedName("1") Small_Energe(1, "安静"),

    // 标准
    @SerializedName("2") Normal_Energe(2, "标准"),

    // 强劲
    @SerializedName("3") Strong_Energe(3, "强劲");

    var value = 0
    val mName: String

    private constructor(value: Int, name: String) {
        this.value = value
        this.mName = name
    }

    companion object {
        /**
         * Codes outside 0 to 3 fall back to Normal_Energe, so valueOf(9) returns it; this overload
         * is separate from the generated valueOf(String).
         */
        fun valueOf(value: Int): WindPowerEnum {
            return when (value) {
                0 -> Close
                1 -> Small_Energe
                2 -> Normal_Energe
                3 -> Strong_Energe
                else -> Normal_Energe
            }
        }
    }
}
