/*
 * Grades body fat percentage against thresholds that depend on age and sex, for ages 10 through
 * 79. getCriticalValues picks a three-value threshold array from the age and sex held by the base
 * class. Both getLevel and getLevelByFatRatio walk that array in order to place a value into one
 * of four bands, with codes -1, 0, 1 and 3. Outside that age range the thresholds, the range and
 * the level are all null. getValue reads the fat rate from the shared EquipDataResult, and
 * getShowValue formats the same rate to one decimal through ScalesUtil.
 */
package com.netease.intelligent.scales.modules.measure.standard

import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.bluetooth.`object`.Sex
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.ScalesMeasureTrendActivity

class FatRadioStandardParser(user: EquipUser?, equipDataResult: EquipDataResult) :
    StandardParser(user, equipDataResult) {

    override fun getValue(): Float {
        return equipDataResult.fatRateCompatible()
    }

    override fun getShowValue(): String {
        return ScalesUtil.formatDouble1(equipDataResult.fatRateCompatible())
    }

    /**
     * The null return for ages outside 10..79 also keeps the getCriticalValues()!! below from running
     * when getCriticalValues gives null.
     */
    override fun getLevel(data: EquipDataResult): Level? {
        if (age !in 10..79) {
            return null
        }
        val ratio = data.fatRateCompatible()
        // Each bound is exclusive here. For a female aged 25 the thresholds are 25, 35 and 40, so
        // 24.9 gives -1, 35 gives 1 rather than 0, and 40 or more gives 3.
        return when {
            ratio < getCriticalValues()!![0] -> {
                Level(-1, "偏低")
            }

            ratio < getCriticalValues()!![1] -> {
                // 正常
                Level(0, "正常")
            }

            ratio < getCriticalValues()!![2] -> {
                Level(1, "偏高")
            }

            else -> {
                Level(3, "超高")
            }
        }
    }

    override fun getShowIcon(): Int {
        return R.drawable.scales_body_fat
    }

    override fun isStandard(): Boolean {
        return true
    }

    override fun getShowName(): String {
        return "体脂率"
    }

    override fun getTrendName(): String? {
        return ScalesMeasureTrendActivity.FAT_RADIO
    }

    /**
     * This uses the same banding as getLevel but with inclusive bounds, and grades a percentage
     * passed in rather than one read from EquipDataResult. With thresholds 25, 35 and 40, exactly
     * 35 gives 0 here, where getLevel gives 1. FatWeightStandardParser calls this after converting
     * kilograms back to a percentage.
     */
    fun getLevelByFatRatio(bmi: Float): Level? {
        if (age !in 10..79) {
            return null
        }
        return when {
            bmi <= getCriticalValues()!![0] -> {
                Level(-1, "偏低")
            }

            bmi <= getCriticalValues()!![1] -> {
                // 正常
                Level(0, "正常")
            }

            bmi <= getCriticalValues()!![2] -> {
                Level(1, "偏高")
            }

            else -> {
                Level(3, "超高")
            }
        }
    }

    /**
     * Each non-null array holds three ascending bounds in percent, and the level methods compare
     * against them in that order. The same array drives getCriticalValues in
     * FatWeightStandardParser after scaling by weight.
     */
    override fun getCriticalValues(): Array<Float>? {
        if (age !in 10..79) {
            return null
        }
        when (sex) {
            Sex.Female -> {
                // Single ages cover the teens and ranges cover adults, and no two branches
                // overlap, so the branch order does not change which array is chosen.
                return when (this.age) {
                    10, 11, 12 -> {
                        arrayOf(20F, 35F, 40F)
                    }

                    13 -> {
                        arrayOf(21F, 36F, 40F)
                    }

                    14 -> {
                        arrayOf(23F, 38F, 42F)
                    }

                    15 -> {
                        arrayOf(24F, 38F, 43F)
                    }

                    16, 17 -> {
                        arrayOf(25F, 39F, 43F)
                    }

                    18 -> {
                        arrayOf(26F, 39F, 43F)
                    }

                    19 -> {
                        arrayOf(25F, 37F, 42F)
                    }

                    in 20..39 -> {
                        arrayOf(25F, 35F, 40F)
                    }

                    in 40..59 -> {
                        arrayOf(25F, 35F, 41F)
                    }

                    in 60..79 -> {
                        arrayOf(26F, 36F, 41F)
                    }

                    else -> {
                        arrayOf(26F, 36F, 41F)
                    }
                }
            }

            Sex.Male -> {
                return when (this.age) {
                    10, 11 -> {
                        arrayOf(21F, 38F, 44F)
                    }

                    12 -> {
                        arrayOf(19F, 36F, 42F)
                    }

                    13 -> {
                        arrayOf(18F, 34F, 40F)
                    }

                    14 -> {
                        arrayOf(17F, 31F, 37F)
                    }

                    15 -> {
                        arrayOf(16F, 28F, 34F)
                    }

                    16 -> {
                        arrayOf(15F, 26F, 32F)
                    }

                    17, 18 -> {
                        arrayOf(16F, 27F, 32F)
                    }

                    19 -> {
                        arrayOf(15F, 24F, 30F)
                    }

                    in 20..39 -> {
                        arrayOf(13F, 23F, 28F)
                    }

                    in 40..59 -> {
                        arrayOf(13F, 24F, 29F)
                    }

                    in 60..79 -> {
                        arrayOf(14F, 24F, 29F)
                    }

                    else -> {
                        arrayOf(14F, 24F, 29F)
                    }
                }
            }

            else -> {
                // Any sex other than Female or Male gets the fixed bounds 25, 50 and 75 for every
                // age in range.
                return arrayOf(25F, 50F, 75F)
            }
        }
    }

    override fun getRange(): Array<Float>? {
        if (age !in 10..79) {
            return null
        }
        // The display range is 7 to 45 percent for both sexes and every age in range.
        // FatWeightStandardParser scales it by body weight into kilograms.
        return arrayOf(7F, 45F)
    }

    override fun getDesc(): String {
        return "\t\t\t\t" +
                "体脂率为脂肪含量在总体重中的占比，可作为评估肥瘦的参考。根据性别、年龄和体重的不同，有不同的分级标准。\n" +
                "\t\t\t\t" +
                "体脂率过低，可能引起功能性失调；体脂率过高，则会有高血压、高血脂、动脉硬化等病症的隐患，建议通过减少热量摄入和长时间有氧运动降低体脂率。"
    }

    override fun getUnit(): String {
        return "%"
    }
}
