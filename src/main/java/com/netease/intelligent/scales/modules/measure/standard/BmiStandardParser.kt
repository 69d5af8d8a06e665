/*
 * Grades a body-scale BMI reading against age- and sex-specific cut-off tables, with no grading
 * below age 7. getCriticalValues picks a table from the age and sex held by StandardParser.
 * getLevelByBmi walks that table's ascending thresholds to pick a Level, and getRange gives the
 * matching display bounds. getValue and getShowValue read the result passed at construction, while
 * getLevel grades whatever result it is handed.
 */
package com.netease.intelligent.scales.modules.measure.standard

import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.bluetooth.`object`.Sex
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.ScalesMeasureTrendActivity

class BmiStandardParser(
    user: EquipUser?,
    equipDataResult: EquipDataResult
) : StandardParser(user, equipDataResult) {

    override fun getValue(): Float = equipDataResult.BMI

    override fun getShowIcon(): Int = R.drawable.scales_bmi

    override fun getShowName(): String = "BMI"

    override fun getUnit(): String = ""

    override fun isStandard(): Boolean = true

    /**
     * Ages 7 to 17 get three thresholds per year and sex. A fourth threshold appears only in the
     * adult table, used for age 18 and over. That table also covers any sex other than Male or
     * Female, even for children.
     */
    override fun getCriticalValues(): Array<Float>? {
            if (age < 7) return null
            return when (sex) {
                Sex.Male -> when (age) {
                    7 -> arrayOf(13.6f, 16.9f, 18.6f)
                    8 -> arrayOf(13.8f, 17.7f, 19.6f)
                    9 -> arrayOf(14.0f, 18.4f, 20.7f)
                    10 -> arrayOf(14.3f, 19.1f, 21.8f)
                    11 -> arrayOf(14.7f, 19.8f, 22.9f)
                    12 -> arrayOf(15.1f, 20.6f, 24.0f)
                    13 -> arrayOf(15.7f, 21.3f, 25.1f)
                    14 -> arrayOf(16.3f, 22.2f, 26.0f)
                    15 -> arrayOf(16.8f, 22.8f, 26.5f)
                    16 -> arrayOf(17.3f, 23.2f, 27.0f)
                    17 -> arrayOf(17.7f, 23.6f, 27.5f)
                    else -> arrayOf(18.5f, 24f, 28f, 30f)
                }
                Sex.Female -> when (age) {
                    7 -> arrayOf(13.2f, 16.7f, 18.4f)
                    8 -> arrayOf(13.4f, 17.5f, 19.3f)
                    9 -> arrayOf(13.7f, 18.4f, 20.3f)
                    10 -> arrayOf(14.1f, 19.4f, 21.4f)
                    11 -> arrayOf(14.6f, 20.4f, 22.6f)
                    12 -> arrayOf(15.2f, 21.4f, 23.8f)
                    13 -> arrayOf(15.8f, 22.1f, 24.9f)
                    14 -> arrayOf(16.3f, 22.7f, 25.8f)
                    15 -> arrayOf(16.7f, 23.1f, 26.5f)
                    16 -> arrayOf(16.9f, 23.5f, 27.0f)
                    17 -> arrayOf(17.1f, 23.7f, 27.5f)
                    else -> arrayOf(18.5f, 24f, 28f, 30f)
                }
                else -> arrayOf(18.5f, 24f, 28f, 30f)
            }
        }

    /**
     * Returns null below 7, the same cutoff as getCriticalValues. Children get a lower upper bound
     * (30) than adults (35).
     */
    override fun getRange(): Array<Float>? = when {
            age < 7 -> null
            age < 18 -> arrayOf(10f, 30f)
            else -> arrayOf(10f, 35f)
        }

    /**
     * Each threshold is an inclusive upper bound checked in order, so the first one the value does
     * not exceed decides the level. The early age check guarantees getCriticalValues is non-null
     * for the !! calls. Example: a 10-year-old boy with BMI 20.0 passes 14.3 and 19.1, stops at
     * 21.8 and gets Level(1). An adult at 29 passes 28, stops at 30 and gets Level(2); anything
     * above 30 gets Level(3).
     */
    fun getLevelByBmi(bmi: Float): Level? {
        if (age < 7) return null
        return when {
            bmi <= getCriticalValues()!![0] -> Level(-1, "偏瘦")
            bmi <= getCriticalValues()!![1] -> Level(0, "正常")
            bmi <= getCriticalValues()!![2] -> Level(1, "偏胖")
            // Tables with only three thresholds fall back to 999 for the fourth
            bmi <= (if (3 <= getCriticalValues()!!.lastIndex) getCriticalValues()!![3] else 999f) -> Level(2, "肥胖")
            else -> Level(3, "重度肥胖")
        }
    }

    override fun getLevel(data: EquipDataResult): Level? {
        return getLevelByBmi(data.BMI)
    }

    override fun getShowValue(): String = ScalesUtil.formatDouble1(getValue())

    override fun getDesc(): String = "\t\t\t\tBMI（Body Mass Index）是国际常用的衡量肥瘦和健康的参考指标。该指标与体内脂肪总量密切相关，但未将脂肪比例计算在内。因此，肌肉比例较大的人，BMI值也会超过标准，但无需减重。\n" +
                "\t\t\t\t对于超重的人来说，调整饮食结构，是体重管理最重要的因素。\n" +
                "\n" +
                "计算公式：BMI=体重/身高的平方（单位kg/m²）\n"

    override fun getTrendName(): String? = ScalesMeasureTrendActivity.BMI_TREND

}
