/*
 * Reports the visceral fat level and rates it in five bands numbered 0 to 4. getCriticalValues
 * holds fixed cut points 11, 21, 31 and 41, and getRange gives a 0–50 scale. Nothing in this file
 * reads the user's sex or weight. getLevel rates the stored measurement, while getLevelByFatLevel
 * rates any value passed in and treats each cut point as inside the lower band.
 */
package com.netease.intelligent.scales.modules.measure.standard

import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.measure.ScalesMeasureTrendActivity

/**
 * @description：内脏脂肪等级
 */
class FatLevelStandardParser(
    user: EquipUser?,
    equipDataResult: EquipDataResult
) :
    StandardParser(user,equipDataResult) {

    override fun getTrendName(): String? {

        return ScalesMeasureTrendActivity.FAT_LEVEL
    }

    /**
     * getValue returns the level as a Float for numeric use; getShowValue prints the field's own
     * toString.
     */
    override fun getValue(): Float = equipDataResult.fatLevel.toFloat()

    override fun getShowValue(): String {
        return   equipDataResult.fatLevel.toString()
    }

    override fun getShowIcon(): Int {
        return R.drawable.scales_visceral_fat
    }

    override fun getShowName(): String {
        return "内脏脂肪等级"
    }

    override fun getUnit(): String {
        return "级"
    }

    override fun getDesc(): String {

        return "\t\t\t\t内脏脂肪主要存在于腹腔，围绕着人的胃、肝脏和肠。适量的内脏脂肪可以支撑和保护脏器，一旦过多，则会增加糖尿病、心脏病、血管粥样硬化、痛风等疾病的几率。\n" +
                "\t\t\t\t内脏脂肪等级依据肥胖等级、腹部内脏脂肪面积与罹患糖尿病风险等级进行判断。\n" +
                "\t\t\t\t可通过有氧运动、摄入充足的膳食纤维、少吃碳水化合物等方式减少过多的内脏脂肪。"

    }

    override fun isStandard(): Boolean = true

    override fun getRange(): Array<Float> = arrayOf<Float>(0.0f, 50.0f)

    override fun getCriticalValues(): Array<Float> = arrayOf<Float>(11.0f,21.0f,31.0f,41.0f)

    /**
     * Each cut point starts the next band: 10 is 正常, 11 is 偏高, 40 is 非常高, and 41 or more is 极高.
     */
    override fun getLevel(data: EquipDataResult): Level {
        val fatLevel = data.fatLevel
        val criticalValues = getCriticalValues()
        return when {
            fatLevel < criticalValues[0] -> {
                Level(0, "正常")
            }
            fatLevel < criticalValues[1] -> {
                Level(1, "偏高")
            }
            fatLevel < criticalValues[2] -> {
                Level(2, "高")
            }
            fatLevel < criticalValues[3] -> {
                Level(3, "非常高")
            }
            else -> {
                Level(4, "极高")
            }
        }
    }

    /**
     * Here each cut point belongs to the lower band, so 11.0 gives 正常 and 41.0 gives 非常高. That is
     * one band lower than getLevel gives for the same number.
     */
    fun getLevelByFatLevel ( fatLevel:Float) : Level {

        val criticalValues = getCriticalValues()
        return when {
            fatLevel <= criticalValues[0] -> {
                Level(0, "正常")
            }
            fatLevel <= criticalValues[1] -> {
                Level(1, "偏高")
            }
            fatLevel <= criticalValues[2] -> {
                Level(2, "高")
            }
            fatLevel <= criticalValues[3] -> {
                Level(3, "非常高")
            }
            else -> {
                Level(4, "极高")
            }
        }
    }
}
