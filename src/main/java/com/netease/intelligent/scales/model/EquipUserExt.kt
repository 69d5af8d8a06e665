/*
 * Holds a user's extra settings as a Serializable, Gson-mapped object: the display weight unit (Kg
 * by default), the original weight, and whether the target weight has been reached.
 */
package com.netease.intelligent.scales.model

import com.google.gson.annotations.SerializedName
import com.netease.intelligent.scales.modules.bluetooth.`object`.WeightUnit
import java.io.Serializable

class EquipUserExt(
    @SerializedName("weightUnit")
    var weightUnit: WeightUnit = WeightUnit.Kg,
    @SerializedName("originalWeight")
    var originalWeight: Int = 0,
    @SerializedName("isAchieveTargetWeight")
    var isAchieveTargetWeight: Boolean = false
) : Serializable
