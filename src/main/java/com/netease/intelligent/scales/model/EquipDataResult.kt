/*
 * Holds one scale measurement read by Gson. BMI and BMR also accept the keys "bMI" and "bMR". The
 * compatible methods give a usable value when a raw field is in another scale or is zero.
 */
package com.netease.intelligent.scales.model

import com.google.gson.annotations.SerializedName

class EquipDataResult(
    @SerializedName("weight")
    var weight: Int = 0,

    @SerializedName("height")
    var height: Int = 0,

    @SerializedName(value = "BMI",
        alternate = arrayOf("bMI")
    )
    var BMI: Float = 0.0F,

    @SerializedName("fatRate")
    var fatRate: Float = 0.0F,

    @SerializedName("bodyAge")
    var bodyAge: Int = 0,

    @SerializedName("fatLevel")
    var fatLevel: Int = 0,

    @SerializedName("boneWeight")
    var boneWeight: Int = 0,

    @SerializedName("muscleWeight")
    var muscleWeight: Int = 0,

    @SerializedName("bodyWaterRate")
    var bodyWaterRate: Float = 0.0F,

    @SerializedName(value = "BMR",
        alternate = arrayOf("bMR")
    )
    var BMR: Long = 0L,

    @SerializedName("fatWeight")
    var fatWeight: Int = 0,

    @SerializedName("bodyType")
    var bodyType: Int = 0,

    @SerializedName("bodyScore")
    var bodyScore: Int = 0,

    @SerializedName("heartRate")
    var heartRate: Int = 0,

    @SerializedName("boneMuscleWeight")
    var boneMuscleWeight: Int = 0,
) {

    /**
     * Example: weight 70000 and boneWeight 300000 give 3000, while boneWeight 3000 is returned as
     * it is.
     */
    fun boneWeightCompatible(): Int {
        //骨量大于体重时按百倍单位换算
        if (boneWeight > weight) {
            return boneWeight / 100
        }
        return boneWeight
    }

    fun fatRateCompatible(): Float = fatRate

    /**
     * When fatWeight is 0 it is derived from the rate: a fatRate of 20.5 and a weight of 70000
     * give 14350.
     */
    fun fatWeightCompatible(): Int = if (fatWeight == 0) (fatRate * weight / 100).toInt() else fatWeight

    /**
     * A muscleWeight of 0 falls back to boneMuscleWeight.
     */
    fun muscleWeightCompatible(): Int = if (muscleWeight == 0) boneMuscleWeight else muscleWeight
}
