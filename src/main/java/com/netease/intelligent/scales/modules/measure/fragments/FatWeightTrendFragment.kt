/*
 * Builds the seven-day fat weight chart from the inherited equipDataList and equipUser. Each
 * record's JSON result is parsed with Gson into EquipDataResult. fatWeightCompatible is divided by
 * 1000 so points, first and last values match the kg unit. Guide lines come from a
 * FatWeightStandardParser. They are deduplicated so each level contributes at most one line.
 */
package com.netease.intelligent.scales.modules.measure.fragments

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.standard.FatWeightStandardParser
import com.netease.intelligent.scales.modules.measure.standard.StandardParser
import com.netease.intelligent.scales.modules.measure.widget.DiagramGraphView
import java.util.Date

class FatWeightTrendFragment : BaseTrendFragment() {

    override fun supportItemList(): MutableList<DiagramGraphView.Item> {
        val list = mutableListOf<DiagramGraphView.Item>()
        // A null list yields no points, and records whose result parses to null are skipped. A
        // stored 15500 plots as 15.5.
        equipDataList?.forEach { data ->
            val result: EquipDataResult? =
                GsonUtil.gson.fromJson(data.result, object : TypeToken<EquipDataResult>() {}.type)
            result?.let {
                list.add(
                    DiagramGraphView.Item(it.fatWeightCompatible() / 1000F, Date(data.createTime))
                )
            }
        }
        return list
    }

    override fun supportItemGuids(): MutableList<DiagramGraphView.Guides> {

        val list = mutableListOf<DiagramGraphView.Guides>()
        equipUser?.let { user ->
            val tempList = mutableListOf<StandardParser.Level>()
            // The parser gets a blank EquipDataResult; only its critical values and
            // getLevelByFatWeight are used.
            val parser = FatWeightStandardParser(user, EquipDataResult())
            parser.getCriticalValues()?.forEach { value ->
                val level = parser.getLevelByFatWeight(value)
                // Level value 0 draws in the high color and -1 in the low color; other or null
                // levels add nothing. For example, if two critical values both map to one level
                // with value 0, only the first gets a guide.
                if (level?.value == 0) {
                    if (!containerLevel(tempList, level)) {
                        val label = ScalesUtil.formatDouble1(value)
                        val color = resources.getColor(R.color.scales_measure_high)
                        list.add(DiagramGraphView.Guides(label, value, color))
                        tempList.add(level)
                    }
                } else if (level?.value == -1) {
                    if (!containerLevel(tempList, level)) {
                        val label = ScalesUtil.formatDouble1(value)
                        val color = resources.getColor(R.color.scales_measure_low)
                        list.add(DiagramGraphView.Guides(label, value, color))
                        tempList.add(level)
                    }
                }
            }
        }
        return list
    }

    // Whether a level with the same title and value is already in the list
    private fun containerLevel(
        list: MutableList<StandardParser.Level>?,
        level: StandardParser.Level?
    ): Boolean {
        // Matches on both title and value. level is dereferenced with !!, so a null level with a
        // non-empty list throws. The callers here only pass a non-null level. A null list returns
        // false.
        list?.forEach {
            if (it.title == level!!.title && it.value == level.value) {
                return true
            }
        }
        return false
    }

    override fun emptyText(): String = "近7天无${getFragmentTitle()}记录"

    override fun sevenDayRecord(): String = "近7天${getFragmentTitle()}"

    override fun firstMeasureValue(): Float {
        // Needs a non-null, non-empty equipDataList with a parsable first record, or first() or !!
        // throws.
        val result: EquipDataResult? =
            GsonUtil.gson.fromJson(equipDataList!!.first().result, object : TypeToken<EquipDataResult>() {}.type)
        return result!!.fatWeightCompatible() / 1000F
    }

    override fun lastHistoryValue(): Float {
        // Same precondition on the last record, with the same division by 1000.
        val result: EquipDataResult? =
            GsonUtil.gson.fromJson(equipDataList!!.last().result, object : TypeToken<EquipDataResult>() {}.type)
        return result!!.fatWeightCompatible() / 1000F
    }

    override fun alertMessage(): String = "确定删除该条${getFragmentTitle()}记录吗？"

    override fun getFragmentTitle(): String = "脂肪量"

    override fun getDisplayUnit(): String = "kg"

}
