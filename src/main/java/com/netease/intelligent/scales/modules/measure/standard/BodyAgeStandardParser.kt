/*
 * Presents body age as a plain, ungraded figure: it shows the integer bodyAge from the stored
 * result with the unit 岁 and supplies no level, thresholds, range or trend.
 */
package com.netease.intelligent.scales.modules.measure.standard

import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult

class BodyAgeStandardParser(
    user: EquipUser?,
    equipDataResult: EquipDataResult
) : StandardParser(user, equipDataResult) {

    /**
     * Always null regardless of data, consistent with isStandard returning false and with both
     * getCriticalValues and getRange returning null.
     */
    override fun getLevel(data: EquipDataResult): Level? {
        return null
    }

    override fun getValue(): Float = equipDataResult.bodyAge.toFloat()
    override fun getShowValue(): String = equipDataResult.bodyAge.toString()

    override fun getShowIcon(): Int = R.drawable.scales_age
    override fun getShowName(): String = "身体年龄"
    override fun getTrendName(): String? = null
    override fun getUnit(): String = "岁"
    override fun isStandard(): Boolean = false

    override fun getCriticalValues(): Array<Float>? = null

    override fun getRange(): Array<Float>? = null

    override fun getDesc(): String = "\t\t\t\t身体年龄的高低，取决于个人的发育水平、健康状况和生活方式。如果身体年龄超过实际年龄，需要尝试改变生活习惯。\n" +
                "\t\t\t\t身体年龄的计算，由身高、体重、脂肪、肌肉、基础代谢等指标综合得出，仅供参考。"
}
