/*
 * Grades the body score in EquipDataResult into three bands, using the same 60 and 80 cut-offs
 * that getCriticalValues exposes over a 0 to 100 range. No method besides getLevel reads the
 * measurement, and isStandard returns false.
 */
package com.netease.intelligent.scales.modules.measure.standard

import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.model.EquipDataResult

class ScoreStandardParser(user: EquipUser?, equipDataResult: EquipDataResult) :
    StandardParser(user, equipDataResult) {

    override fun getValue(): Float {
        return 0F
    }

    override fun getTrendName(): String? {
        return null
    }

    override fun getShowValue(): String {
        return ""
    }

    override fun isStandard(): Boolean {
        return false
    }

    override fun getShowIcon(): Int {
        return 0
    }

    override fun getShowName(): String {
        return ""
    }

    override fun getCriticalValues(): Array<Float> {
        return arrayOf(60F,80F)
    }

    override fun getRange(): Array<Float> {
        return arrayOf(0F, 100F)
    }

    override fun getDesc(): String {
        return ""
    }

    override fun getUnit(): String {
        return ""
    }

    override fun getLevel(data: EquipDataResult): Level {
       // A score below 60 gives -2, from 60 up to below 80 gives -1, and 80 or more gives 0. A
       // score of exactly 80 therefore lands in the top band.
       return if (data.bodyScore < 60){
            Level(-2, "不及格")
        }else if (data.bodyScore < 80){
            Level(-1, "良好")
        }else {
            Level(0, "优秀")
        }
    }
}
