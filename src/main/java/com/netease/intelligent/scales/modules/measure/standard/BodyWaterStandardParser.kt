/*
 * Rates body water percentage against an ideal that depends on sex: 50 for women and 60 for men.
 * getIdeal feeds getCriticalValues, which sets the normal band at 80% to 120% of that ideal.
 * getLevel and getLevelByWaterRatio both classify against this band as low, normal or excellent.
 * The other overrides supply the display text, icon, unit and a fixed 20–90 scale.
 */
package com.netease.intelligent.scales.modules.measure.standard

import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.bluetooth.`object`.Sex
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.ScalesMeasureTrendActivity

/**
 * @description：水分率
 */
class BodyWaterStandardParser(
    user: EquipUser?,
    equipDataResult: EquipDataResult
) :
    StandardParser(user,equipDataResult) {

    override fun getTrendName(): String? {

        return ScalesMeasureTrendActivity.WATER_RATIO
    }

    /**
     * Returns the raw rate from the measurement; getShowValue formats the same field with
     * formatDouble1.
     */
    override fun getValue(): Float = equipDataResult.bodyWaterRate

    override fun getShowValue(): String {
        return  ScalesUtil.formatDouble1(equipDataResult.bodyWaterRate)
    }

    override fun getShowIcon(): Int {
        return R.drawable.scales_water
    }

    override fun getShowName(): String {
        return "水分率"
    }

    override fun getUnit(): String {
        return "%"
    }

    override fun getDesc(): String {

        return "\t\t\t\t水分率指身体水分占总体重的百分比。此数据与肌肉量有密切关系，肌肉量大的人一般水分率也会较高。\n" +
                "\t\t\t\t水分率的变化能够反映减脂方式的正确与否。若短期内水分率大幅下降，可能意味着方式的偏差，甚至会使体脂率上升。\n"

    }

    override fun isFineHigherNormal(): Boolean {
        return true
    }

    override fun isStandard(): Boolean = true

    override fun getRange(): Array<Float> = arrayOf<Float>(20.0f, 90.0f)

    /**
     * For women the bounds are 40 and 60; for men they are 48 and 72. With no sex both bounds are
     * 0.
     */
    override fun getCriticalValues(): Array<Float> {
        val ideal = getIdeal()
        return arrayOf<Float>(ideal * 0.8f, ideal * 1.2f)
    }

    /**
     * The low bound is strict. With the female bounds 40/60, a rate of 39.9 is 偏低, 40 is 正常, 60 is
     * 正常 and 60.1 is 优秀. With a null sex, any positive rate lands in 优秀.
     */
    override fun getLevel(data: EquipDataResult): Level {
        val bodyWater = data.bodyWaterRate
        val criticalValues = getCriticalValues()
        return when {
            bodyWater < criticalValues[0] -> {
                Level(-1, "偏低")
            }
            bodyWater <= criticalValues[1] -> {
                Level(0, "正常")
            }
            else -> {
                Level(1, "优秀")
            }
        }
    }

    /**
     * 自定义的水分率范围
     *
     * @param bodyWater
     * @return
     */
    fun getLevelByWaterRatio(bodyWater: Float): Level {
        // Uses the same bands as getLevel but takes any value, and here the low bound is
        // inclusive: for a woman, 40 gives 偏低 here but 正常 in getLevel.
        val criticalValues = getCriticalValues()
        return if (bodyWater <= criticalValues[0]) {
            Level(-1, "偏低")
        } else if (bodyWater <=  criticalValues[1]) {
            Level(0, "正常")
        } else {
            Level(1, "优秀")
        }
    }

    /**
     * 根据性别得到参照标准
     *
     * @return
     */
    private fun getIdeal(): Float = when (sex) {
        // A missing sex yields 0, which collapses both critical values to 0.
        null -> 0f
        Sex.Female -> 50f
        Sex.Male -> 60f
    }

}
