/*
 * Supplies basal metabolism values to the shared trend chart. Each stored record's JSON result is
 * parsed, and its BMR is divided by 1000 and plotted at the record's creation time. Guide lines
 * come from BmrKcalStandardParser thresholds for the current user. The base fragment provides
 * equipDataList and equipUser, and the title feeds the empty, seven-day and delete-confirmation
 * texts, with kcal as the display unit.
 */
package com.netease.intelligent.scales.modules.measure.fragments

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.standard.BmrKcalStandardParser
import com.netease.intelligent.scales.modules.measure.widget.DiagramGraphView
import java.util.Date

class BmrKcalTrendFragment : BaseTrendFragment() {

    override fun supportItemList(): List<DiagramGraphView.Item> {
        val mutableList = mutableListOf<DiagramGraphView.Item>()
        equipDataList?.let { equipData ->
            for (data in equipData) {
                val result = GsonUtil.gson.fromJson<EquipDataResult>(data.result, object : TypeToken<EquipDataResult>() {}.type)
                result?.let {
                    // The divisor is a Float literal, so the quotient is a Float. For example, a
                    // stored BMR of 1500000 plots as 1500.0, shown with the kcal unit.
                    mutableList.add(DiagramGraphView.Item(result.BMR/1000f, Date(data.createTime)))
                }

            }
        }
        return mutableList
    }

    override fun supportItemGuids(): List<DiagramGraphView.Guides> {
        val mutableList = mutableListOf<DiagramGraphView.Guides>()
        equipUser?.let {
            val standardParser = BmrKcalStandardParser(it, EquipDataResult())
            standardParser.getCriticalValues()?.forEach { criticalValue ->
                when(standardParser.getLevelByBmrKcal(criticalValue)?.value){
                    0 ->{
                        mutableList.add( criticalValue.let { it1 ->
                            DiagramGraphView.Guides(
                                ScalesUtil.formatDouble3(criticalValue),
                                it1,
                                resources.getColor(R.color.scales_measure_high)
                            )
                        })
                    }
                    -1 ->{
                        mutableList.add(criticalValue.let { it1 ->
                            DiagramGraphView.Guides(
                                ScalesUtil.formatDouble3(criticalValue),
                                it1,
                                resources.getColor(R.color.scales_measure_low)
                            )
                        })
                    }
                }
            }
        }
        return mutableList
    }

    override fun getDisplayUnit(): String? = "kcal"

    override fun emptyText(): String {
        return "近7天无${getFragmentTitle()}"+"记录"
    }

    override fun getFragmentTitle(): String = "基础代谢量"

    override fun sevenDayRecord(): String {
        return "近7天${getFragmentTitle()}"
    }

    override fun alertMessage(): String{
        return "确定删除该条${getFragmentTitle()}记录吗？"
    }


    /**
     * Throws if equipDataList is null or empty, or if the first result does not parse. It applies
     * the same /1000f scaling as the plotted points, so the two stay comparable.
     */
    override fun firstMeasureValue(): Float {
        equipDataList!!.first().let { data ->
            val firstResult = GsonUtil.gson.fromJson<EquipDataResult>(
                data.result,
                object : TypeToken<EquipDataResult>() {}.type
            )
            return firstResult!!.BMR/1000f
        }

    }

    override fun lastHistoryValue(): Float {
        equipDataList!!.last().let { data ->
            val lastResult = GsonUtil.gson.fromJson<EquipDataResult>(
                data.result,
                object : TypeToken<EquipDataResult>() {}.type
            )
            return lastResult!!.BMR/1000f
        }
    }

}
