/*
 * Reports fat mass in kilograms by reusing a FatRadioStandardParser built from the same user and
 * measurement. Levels come from the fat percentage, and the percentage thresholds and range are
 * scaled by body weight into kilograms, so the shown value and its bounds use one unit.
 */
package com.netease.intelligent.scales.modules.measure.standard

import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.ScalesMeasureTrendActivity

class FatWeightStandardParser(user: EquipUser?, equipDataResult: EquipDataResult) :
    StandardParser(user, equipDataResult) {

	private val fatRadioStandardParser = FatRadioStandardParser(user, equipDataResult);

    override fun getValue(): Float {
        return equipDataResult.fatWeightCompatible() / 1000f
    }

    override fun getShowValue(): String {
        return ScalesUtil.formatDouble1(equipDataResult.fatWeightCompatible() / 1000f)
    }

    override fun getLevel(data: EquipDataResult): Level? {
        // Grades by fat percentage, not by the kilogram value this parser shows.
        return fatRadioStandardParser.getLevel(data)
    }

    override fun getShowIcon(): Int {
        return R.drawable.scales_fatvolume
    }

    override fun isStandard(): Boolean {
        return true
    }

    override fun getShowName(): String {
        return "脂肪量"
    }

    override fun getTrendName(): String? {
        return ScalesMeasureTrendActivity.FAT_WEIGHT
    }

    fun getLevelByFatWeight(bmi: Float): Level? {
		// Converts kilograms back to percent with weight taken in grams: 15 kg at a weight of
		// 60000 gives 15 * 100000 / 60000 = 25.
		return fatRadioStandardParser.getLevelByFatRatio(bmi * 1000 * 100/this.weight);
    }

    override fun getCriticalValues(): Array<Float>? {
        // A percent threshold times weight in kilograms: 25 at a weight of 60000 becomes 0.25 * 60
        // = 15 kg. A null result for an age outside 10..79 passes through as null.
        return fatRadioStandardParser.getCriticalValues()?.map { it / 100 * (weight / 1000f) }
            ?.toTypedArray()
    }

    override fun getRange(): Array<Float>? {
        return fatRadioStandardParser.getRange()?.map { it / 100 * (weight / 1000f) }?.toTypedArray()
    }

    override fun getDesc(): String {
        return "\t\t\t\t" + "人体的脂肪一般会聚积在腰部、大腿、上臂、臀部、背部和内脏表面，随营养状况、能量消耗等因素变化。适量的脂肪为人体提供热能和必须的脂肪酸，调节体温并保护脏器，保证人体的正常激素水平。"
    }

    override fun getUnit(): String {
        return "kg"
    }

}
