/*
 * Builds the seven-day visceral fat level chart from the inherited equipDataList and equipUser.
 * Each record's JSON result is parsed with Gson into EquipDataResult, and its integer fatLevel
 * becomes one plotted point. Guide lines come from the critical values of a FatLevelStandardParser
 * built for the user. The text hooks all embed getFragmentTitle.
 */
package com.netease.intelligent.scales.modules.measure.fragments

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.standard.FatLevelStandardParser
import com.netease.intelligent.scales.modules.measure.widget.DiagramGraphView
import java.util.Date

class FatLevelTrendFragment: BaseTrendFragment() {

    override fun supportItemList(): MutableList<DiagramGraphView.Item> {
        val list = mutableListOf<DiagramGraphView.Item>()
        // A null equipDataList gives an empty list. Records whose result parses to null are
        // skipped, so the list can be shorter than equipDataList.
        equipDataList?.forEach { data ->
            val result: EquipDataResult? =
                GsonUtil.gson.fromJson(data.result, object : TypeToken<EquipDataResult>() {}.type)
            result?.let {
                list.add(
                    DiagramGraphView.Item(it.fatLevel.toFloat(), Date(data.createTime))
                )
            }

        }
        return list
    }

    override fun supportItemGuids(): MutableList<DiagramGraphView.Guides> {
        val list = mutableListOf<DiagramGraphView.Guides>()
        equipUser?.let { user ->
            val parser = FatLevelStandardParser(user, EquipDataResult())
            parser.getCriticalValues().forEach { value ->
                val level = parser.getLevelByFatLevel(value)
                // Each critical value is classified by its own level. Level value 0 gets a guide
                // in the high color and -1 one in the low color; any other or null level gets
                // none.
                if (level?.value == 0) {
                    val label = ScalesUtil.formatDouble3(value)
                    val color = resources.getColor(R.color.scales_measure_high)
                    list.add(DiagramGraphView.Guides(label, value, color))
                } else if (level?.value == -1) {
                    val label = ScalesUtil.formatDouble3(value)
                    val color = resources.getColor(R.color.scales_measure_low)
                    list.add(DiagramGraphView.Guides(label, value, color))
                }
            }
        }
        return list
    }

    /**
     * Both texts embed getFragmentTitle, so renaming the title changes them too.
     */
    override fun emptyText(): String = "近7天无${getFragmentTitle()}记录"

    override fun sevenDayRecord(): String = "近7天${getFragmentTitle()}"

    override fun firstMeasureValue(): Float {
        // Requires a non-null, non-empty equipDataList whose first record parses; otherwise
        // first() or !! throws.
        val result: EquipDataResult? =
            GsonUtil.gson.fromJson(equipDataList!!.first().result, object : TypeToken<EquipDataResult>() {}.type)
        return result!!.fatLevel.toFloat()
    }

    override fun lastHistoryValue(): Float {
        // Same precondition as firstMeasureValue, applied to the last record.
        val result: EquipDataResult? =
            GsonUtil.gson.fromJson(equipDataList!!.last().result, object : TypeToken<EquipDataResult>() {}.type)
        return result!!.fatLevel.toFloat()
    }

    override fun alertMessage(): String = "确定删除该条${getFragmentTitle()}记录吗？"

    override fun getDisplayUnit(): String = "级"

    override fun getFragmentTitle(): String = "内脏脂肪等级"

}
