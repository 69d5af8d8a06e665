/*
 * Grades skeletal muscle mass in kilograms against bounds derived from body weight and sex. The
 * private ideal property takes a fraction of the weight in kilograms that depends on sex, and
 * getCriticalValues sets the normal band at 80% to 120% of it. getLevel and getLevelByBondMuscle
 * then map a mass to code -1, 0 or 1. No method here checks age, and none returns null.
 */
package com.netease.intelligent.scales.modules.measure.standard

import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.bluetooth.`object`.Sex
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.ScalesMeasureTrendActivity

class MuscleStandardParser(user: EquipUser?, equipDataResult: EquipDataResult) :
    StandardParser(user, equipDataResult) {

    override fun getValue(): Float {
        return equipDataResult.muscleWeightCompatible() / 1000f
    }

    override fun getShowValue(): String {
        return ScalesUtil.formatDouble1(equipDataResult.muscleWeightCompatible() / 1000f)
    }

    override fun getShowIcon(): Int {
        return R.drawable.scalesskeletal_muscle_mass
    }

    override fun getLevel(data: EquipDataResult): Level {
        val muscle = data.muscleWeightCompatible() / 1000f
        // The lower bound is exclusive and the upper bound inclusive. A male of weight 70000 has
        // ideal 27.79 and bounds of about 22.23 and 33.35, so a mass exactly at the lower bound
        // gives 0 and anything above the upper bound gives 1.
        return when {
            muscle < getCriticalValues()[0] -> {
                Level(-1, "偏低")
            }

            muscle <= getCriticalValues()[1] -> {
                // 正常
                Level(0, "正常")
            }

            else -> {
                Level(1, "优秀")
            }
        }
    }

    /**
     * Unlike getLevel, a mass equal to the lower bound gives -1 here.
     */
    fun getLevelByBondMuscle(muscle: Float): Level {
        return when {
            muscle <= getCriticalValues()[0] -> {
                Level(-1, "偏低")
            }

            muscle <= getCriticalValues()[1] -> {
                // 正常
                Level(0, "正常")
            }

            else -> {
                Level(1, "优秀")
            }
        }
    }

    override fun isFineHigherNormal(): Boolean {
        return true
    }

    override fun isStandard(): Boolean {
        return true
    }

    override fun getShowName(): String {
        return "骨骼肌肉量"
    }

    override fun getTrendName(): String? {
        return ScalesMeasureTrendActivity.MUSCLE
    }

    override fun getCriticalValues(): Array<Float> {
        return arrayOf(ideal * 0.8F, ideal * 1.2F)
    }

    override fun getRange(): Array<Float> {
        // The display range is 20% to 70% of body weight in kilograms, whatever the sex.
        return arrayOf(weight * 0.2F / 1000f, weight * 0.7f / 1000f)
    }

    private val ideal: Float
        get() = when (sex) {
            Sex.Female -> {
                0.292F * (weight / 1000f)
            }

            Sex.Male -> {
                0.397F * (weight / 1000f)
            }

            else -> 0F
        }


    override fun getDesc(): String {
        return "\t\t\t\t" +
                "骨骼肌是分布于躯干和四肢的随意肌，包含肌肉组织、神经组织和结缔组织，负责支配人的屈曲、伸展等基本活动。\n" +
                "\t\t\t\t" +
                "保持一定量的肌肉，可以促进身体的基础代谢。骨骼肌肉量偏低则会引起身体的衰老加速、皮肤松弛、免疫力下降等问题。通过运动打造健康肌肉，是提高肌肉量的最佳方式。"
    }

    override fun getUnit(): String {
        return "kg"
    }

}
