/*
 * Weight indicator that shows the measured weight in kilograms and links to the weight trend. It
 * has no level, range or critical values, so isStandard is false and the result row shows no badge
 * for it.
 */
package com.netease.intelligent.scales.modules.measure.standard

import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.ScalesMeasureTrendActivity

/**
 * 体重指标
 */
class WeightStandardParser(user: EquipUser?, equipDataResult: EquipDataResult) :
    StandardParser(user, equipDataResult) {

    override fun getShowIcon() = R.drawable.scales_result_weight

    override fun getShowName(): String {
        return "体重"
    }


    /**
     * The stored weight is divided by 1000 to give kilograms, so 65300 gives 65.3.
     */
    override fun getValue() = equipDataResult.weight / 1000f

    /**
     * Uses the same division as getValue, then formats the result with ScalesUtil.formatDouble1.
     */
    override fun getShowValue(): String = ScalesUtil.formatDouble1(equipDataResult.weight / 1000f)

    override fun getUnit(): String {
        return "kg"
    }

    /**
     * With no level, ScalesMeasureResultItem.update leaves both level badges hidden.
     */
    override fun getLevel(data: EquipDataResult): Level? {
        return null
    }

    override fun isStandard(): Boolean {
        return false
    }

    override fun getRange(): Array<Float>? {
        return null
    }

    override fun getCriticalValues(): Array<Float>? {
        return null
    }

    override fun getTrendName(): String? {
        return ScalesMeasureTrendActivity.WEIGHT
    }

    /**
     * The runs of leading tabs indent each paragraph of the description text.
     */
    override fun getDesc(): String {
        return "\t\t\t\t体重与许多因素相关，且由于个体差异，难以评估标准体重。体重的波动同样受许多因素影响，近期的饮食结构、运动情况等都会改变体重。一天内的不同时间，体重也会有一定变化。\n" +
                "\t\t\t\t建议通过BMI（身体质量指数）衡量胖瘦。"
    }


}
