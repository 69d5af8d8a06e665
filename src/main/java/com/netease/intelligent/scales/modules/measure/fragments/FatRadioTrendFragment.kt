/*
 * Builds the seven-day body fat rate chart from the inherited equipDataList and equipUser. Each
 * record's JSON result is parsed with Gson into EquipDataResult, and fatRateCompatible supplies
 * the plotted value. Guide lines come from a FatRadioStandardParser built for the user. The labels
 * and dialog text embed getFragmentTitle.
 */
package com.netease.intelligent.scales.modules.measure.fragments

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.standard.FatRadioStandardParser
import com.netease.intelligent.scales.modules.measure.widget.DiagramGraphView
import java.util.Date

class FatRadioTrendFragment : BaseTrendFragment() {

    override fun supportItemList(): MutableList<DiagramGraphView.Item> {
        val list = mutableListOf<DiagramGraphView.Item>()
        // A null list yields no points. Records whose result parses to null are dropped, so point
        // count can be lower than record count.
        equipDataList?.forEach { data ->
            val result: EquipDataResult? =
                GsonUtil.gson.fromJson(data.result, object : TypeToken<EquipDataResult>() {}.type)
            result?.let {
                list.add(
                    DiagramGraphView.Item(it.fatRateCompatible(), Date(data.createTime))
                )
            }

        }
        return list
    }

    override fun supportItemGuids(): MutableList<DiagramGraphView.Guides> {
        val list = mutableListOf<DiagramGraphView.Guides>()
        equipUser?.let { user ->
            val parser = FatRadioStandardParser(user, EquipDataResult())
            // getCriticalValues may return null here, which leaves the guide list empty.
            parser.getCriticalValues()?.forEach { value ->
                val level = parser.getLevelByFatRatio(value)
                // Level value 0 gets the high color and -1 the low color; any other or null level
                // adds no guide. Labels use formatDouble1.
                if (level?.value == 0) {
                    val label = ScalesUtil.formatDouble1(value)
                    val color = resources.getColor(R.color.scales_measure_high)
                    list.add(DiagramGraphView.Guides(label, value, color))
                } else if (level?.value == -1) {
                    val label = ScalesUtil.formatDouble1(value)
                    val color = resources.getColor(R.color.scales_measure_low)
                    list.add(DiagramGraphView.Guides(label, value, color))
                }
            }
        }

        return list
    }

    override fun emptyText(): String = "近7天无${getFragmentTitle()}记录"

    override fun sevenDayRecord(): String = "近7天${getFragmentTitle()}"

    override fun firstMeasureValue(): Float {
        // Needs a non-null, non-empty equipDataList with a parsable first record, or first() or !!
        // throws.
        val result: EquipDataResult? =
            GsonUtil.gson.fromJson(equipDataList!!.first().result, object : TypeToken<EquipDataResult>() {}.type)
        return result!!.fatRateCompatible()
    }

    override fun lastHistoryValue(): Float {
        // Same precondition, on the last record.
        val result: EquipDataResult? =
            GsonUtil.gson.fromJson(equipDataList!!.last().result, object : TypeToken<EquipDataResult>() {}.type)
        return result!!.fatRateCompatible()
    }

    override fun alertMessage(): String = "确定删除该条${getFragmentTitle()}记录吗？"

    override fun getFragmentTitle(): String = "体脂率"

    override fun getDisplayUnit(): String = "%"
}
