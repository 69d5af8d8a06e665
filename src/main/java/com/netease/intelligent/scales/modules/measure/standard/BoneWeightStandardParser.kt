/*
 * Rates bone mineral mass against the user's weight. The measured bone value and all thresholds
 * are divided by 1000, so the kg unit applies to both. getIdeal takes 5.5% of weight, and
 * getCriticalValues sets the normal band at 80% to 120% of that. getRange spans 2% to 9% of weight
 * for the scale. getLevel and getLevelByBoneWeight classify against the band as low, normal or
 * excellent.
 */
package com.netease.intelligent.scales.modules.measure.standard

import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.ScalesMeasureTrendActivity

/**
 * @description：骨量
 */
class BoneWeightStandardParser(
    user: EquipUser?,
    equipDataResult: EquipDataResult
) :
    StandardParser(user,equipDataResult) {

    override fun getTrendName(): String? {

        return ScalesMeasureTrendActivity.BONE_WEIGHT_TREND
    }

    /**
     * Takes the raw value from boneWeightCompatible() and divides it by 1000, which keeps it on
     * the same scale as getIdeal and getRange.
     */
    override fun getValue(): Float = equipDataResult.boneWeightCompatible().div(1000f)

    override fun getShowValue(): String {
        val value =   equipDataResult.boneWeightCompatible().div(1000f)

        // Formats getValue(), so the shown value and the rated value use the same conversion.
        return ScalesUtil.formatDouble1(getValue())
    }

    override fun getShowIcon(): Int {
        return R.drawable.scales_bone_mineral
    }

    override fun getShowName(): String {
        return "骨矿物量"
    }

    override fun getUnit(): String {
        return "kg"
    }

    override fun getDesc(): String {

        return "\t\t\t\t骨矿物量是人体内的骨矿物质（钙、磷等）含量。该数值反映骨骼健康情况和骨质疏松的程度。\n" +
                "\t\t\t\t掌握自己的骨矿物量，注意补充流失的钙质和胶原蛋白，适当运动，对增加骨量、保持骨骼健康非常重要。\n"

    }

    override fun isFineHigherNormal(): Boolean {
        return true
    }

    override fun isStandard(): Boolean = true

    private fun getIdeal(): Float {
       // Example: a weight of 60000 gives 60000 × 0.055 / 1000 = 3.3.
       return  weight.times(0.055f).div(1000f)
    }

    /**
     * For a weight of 60000 the range runs from 1.2 to 5.4.
     */
    override fun getRange(): Array<Float> = arrayOf<Float>(weight.times(0.02f).div(1000f), weight.times(0.09f).div(1000f))

    override fun getCriticalValues(): Array<Float> {

        val ideal =  getIdeal()
        // For an ideal of 3.3 the bounds are 2.64 and 3.96.
        return arrayOf<Float>(ideal * 0.8f, ideal * 1.2f)
    }

    /**
     * Uses the same conversion as getValue, with a strict low bound: 2.64 is 正常, 3.96 is 正常 and
     * 3.97 is 优秀.
     */
    override fun getLevel(data: EquipDataResult): Level {
        val boneWeight = data.boneWeightCompatible().div(1000f)
        val criticalValues = getCriticalValues()
        return when {
            boneWeight < criticalValues[0] -> {
                Level(-1, "偏低")
            }
            boneWeight <= criticalValues[1] -> {
                Level(0, "正常")
            }
            else -> {
                Level(1, "优秀")
            }
        }
    }

    /**
     * The caller passes a value already on the converted scale. The low bound is inclusive here,
     * so 2.64 gives 偏低 here but 正常 in getLevel.
     */
    fun getLevelByBoneWeight ( boneWeight:Float ) : Level {

        val criticalValues = getCriticalValues()
        return when {
            boneWeight <= criticalValues[0] -> {
                Level(-1, "偏低")
            }
            boneWeight <= criticalValues[1] -> {
                Level(0, "正常")
            }
            else -> {
                Level(1, "优秀")
            }
        }

    }
}
