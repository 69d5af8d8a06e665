/*
 * Maps integer cleaning-mode codes to enum constants and to localized display strings. Through
 * SerializedName, Gson reads and writes each constant as its numeric code in string form.
 * valueOf(Int) converts raw integers from other sources, and getString needs a Context to look up
 * one string resource per mode.
 */
package com.netease.intelligent.sweeper.model

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.netease.intelligent.sweeper.R

enum class ModeControlTypeEnum(val value:Int) {
    @SerializedName("0")
    AutoClean(0),//自动扫地
    @SerializedName("1")
    SideClean(1),//沿边扫地
    @SerializedName("2")
    MopClean(2),//自动拖地
    @SerializedName("3")
    Charge(3),//回充
    @SerializedName("4")
    SpotClean(4),//指定点清扫
    @SerializedName("5")
    AreaClean(5),//指定区域清扫
    @SerializedName("6")
    PatrolClean(6)//巡逻清扫

    ;


    companion object {
        /**
         * This overloads the generated valueOf(String) by parameter type, so valueOf(3) yields
         * Charge while valueOf("Charge") still resolves by name.
         */
        fun valueOf(data: Int): ModeControlTypeEnum {
            when (data) {
                0 -> return AutoClean
                1 -> return SideClean
                2 -> return MopClean
                3 -> return Charge
                4 -> return SpotClean
                5 -> return AreaClean
                6 -> return PatrolClean
            }
            // Any code outside 0..6, such as -1 or 7, falls back to AutoClean instead of failing.
            return AutoClean
        }
    }

    fun getString(context: Context): String {
        when (this) {
            AutoClean -> return context.getString(R.string.sweeper_auto_clean)
            SideClean -> return context.getString(R.string.sweeper_side_clean)
            MopClean -> return context.getString(R.string.sweeper_auto_mop)
            Charge -> return context.getString(R.string.sweeper_charge)
            SpotClean -> return context.getString(R.string.sweeper_spot_clean)
            AreaClean -> return context.getString(R.string.sweeper_area_clean)
            PatrolClean -> return context.getString(R.string.sweeper_patrol_clean)
        }
    }

}
