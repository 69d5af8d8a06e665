/*
 * Grades basal metabolic rate against age- and sex-specific thresholds for users aged 19 and over,
 * returning null below that. getValue scales the stored BMR down by 1000, and getShowValue shows
 * that figure with ScalesUtil.formatDouble3. Both grading methods compare a value against the
 * three ascending thresholds from getCriticalValues to pick one of four levels.
 */
package com.netease.intelligent.scales.modules.measure.standard

import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.bluetooth.`object`.Sex
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.ScalesMeasureTrendActivity

class BmrKcalStandardParser(
    user: EquipUser?,
    equipDataResult: EquipDataResult
) : StandardParser(user, equipDataResult) {

    override fun getValue(): Float = equipDataResult.BMR / 1000.0f

    override fun getShowIcon(): Int = R.drawable.scales_basal_meabolic_rate

    override fun getShowName(): String = "基础代谢量"

    override fun getUnit(): String = "kcal"

    override fun isStandard(): Boolean = true

    override fun isFineHigherNormal(): Boolean = true


    /**
     * Uses strict comparisons, so a scaled BMR equal to a threshold moves up to the next level,
     * whereas getLevelByBmrKcal keeps it at the lower one. For a 25-year-old male, 1505 gives
     * Level(0) here and Level(-1) there.
     */
    override fun getLevel(data: EquipDataResult): Level? {
        if (age < 19) return null
        val bmrKcal = data.BMR / 1000;
        return when {
            bmrKcal < getCriticalValues()!![0] -> Level(-2, "超低")
            bmrKcal < getCriticalValues()!![1] -> Level(-1, "偏低")
            bmrKcal < getCriticalValues()!![2] -> Level(0, "正常")
            else -> Level(1, "优秀")
        }
    }
    fun getLevelByBmrKcal(bmrKcal: Float): Level? {
        if (age < 19) return null
        return when {
            bmrKcal <= getCriticalValues()!![0] -> Level(-2, "超低")
            bmrKcal <= getCriticalValues()!![1] -> Level(-1, "偏低")
            bmrKcal <= getCriticalValues()!![2] -> Level(0, "正常")
            else -> Level(1, "优秀")
        }
    }

    /**
     * Age bands are 19–30, 31–50, 51–70 and 71+. Women share one table for 19–50, and any sex
     * other than Male or Female uses the male 71+ table.
     */
    override fun getCriticalValues(): Array<Float>? {
            if (age < 19) return null
            return when (sex) {
                Sex.Male -> when (age) {
                    in 19..30 -> arrayOf(1295f, 1505f, 1890f)
                    in 31..50 -> arrayOf(1260f, 1470f, 1855f)
                    in 51..70 -> arrayOf(1190f, 1365f, 1750f)
                    else -> arrayOf(1155f, 1330f, 1505f)
                }
                Sex.Female -> when (age) {
                    in 19..30 -> arrayOf(1015f, 1155f, 1470f)
                    in 31..50 -> arrayOf(1015f, 1155f, 1470f)
                    in 51..70 -> arrayOf(980f, 1120f, 1400f)
                    else -> arrayOf(910f, 1050f, 1190f)
                }
                else -> arrayOf(1155f, 1330f, 1505f)
            }
        }

    /**
     * Display bounds apply only from 19, the same cutoff as the grading, so callers get null for
     * younger users.
     */
    override fun getRange(): Array<Float>? {
            if (age < 19) return null
            return arrayOf(800f, 2200f)
        }

    override fun getShowValue(): String = ScalesUtil.formatDouble3(getValue())

    override fun getDesc(): String = "\t\t\t\t基础代谢指在自然温度下身体处于休息状态时，用于满足基本功能的热量。根据性别、年龄、身高、体重的不同，基础代谢量也有所不同，并且会受到疾病、饮食、环境温度等因素的影响。\n" +
                "\t\t\t\t在正常范围内提高基础代谢，可以达到减肥的目的。"

    override fun getTrendName(): String? = ScalesMeasureTrendActivity.BMR_TREND_TREND

}
