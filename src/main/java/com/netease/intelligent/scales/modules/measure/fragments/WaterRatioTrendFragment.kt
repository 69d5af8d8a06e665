/*
 * Builds the body-water-rate trend page by filling in the data and text hooks of
 * BaseTrendFragment. Every record's JSON result is parsed into EquipDataResult, and its
 * bodyWaterRate becomes a chart point dated by createTime. Guide lines come from the critical
 * values of BodyWaterStandardParser for equipUser, coloured by level. The first and last records
 * give the start and end values shown beside the chart.
 */
package com.netease.intelligent.scales.modules.measure.fragments

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.standard.BodyWaterStandardParser
import com.netease.intelligent.scales.modules.measure.widget.DiagramGraphView
import java.util.Date

class WaterRatioTrendFragment : BaseTrendFragment() {

    override fun getFragmentTitle(): String {
        return "水分率"
    }

    override fun getDisplayUnit(): String {
        return "%"
    }

    override fun supportItemList(): List<DiagramGraphView.Item> {
        val list = ArrayList<DiagramGraphView.Item>()
        equipDataList?.forEach {
            val gson = GsonUtil.gson
            // A null or empty result string parses to null, and that record is left out of the
            // chart.
            val result = gson.fromJson<EquipDataResult>(
                it.result,
                object : TypeToken<EquipDataResult>() {}.type
            )
            if (result != null) {
                // bodyWaterRate is charted as it is, with no scaling, to match the % unit, so a
                // rate of 55 plots as 55.0.
                list.add(DiagramGraphView.Item(result.bodyWaterRate.toFloat(), Date(it.createTime)))
            }
        }
        return list
    }

    override fun supportItemGuids(): List<DiagramGraphView.Guides> {
        val result = ArrayList<DiagramGraphView.Guides>()
        // With no equipUser there is no standard to read, so an empty guide list is returned.
        val parser =
            equipUser?.run {
                BodyWaterStandardParser(this, EquipDataResult())
            } ?: return result
        parser.getCriticalValues().forEach {
            // 等级值 0 用偏高颜色, -1 用偏低颜色
            when (parser.getLevelByWaterRatio(it)?.value) {
                0 -> {
                    result.add(DiagramGraphView.Guides(ScalesUtil.formatDouble1(it), it, resources.getColor(R.color.scales_measure_high)))
                }
                -1 -> {
                    result.add(DiagramGraphView.Guides(ScalesUtil.formatDouble1(it), it, resources.getColor(R.color.scales_measure_low)))
                }
            }
        }
        return result
    }

    /**
     *  首次测量时的身体数值.
     */
    override fun firstMeasureValue(): Float {
        // This throws when equipDataList is null or empty, or when the first record's result
        // parses to null, since it uses !! and first().
        val equipData = equipDataList!!.first()
        val result = GsonUtil.gson.fromJson<EquipDataResult>(
            equipData.result,
            object : TypeToken<EquipDataResult>() {}.type
        )
        return result!!.bodyWaterRate.toFloat()
    }

    /**
     *  历史记录中最后一次数值.
     */
    override fun lastHistoryValue(): Float {
        // Same preconditions as firstMeasureValue, applied to the newest end of the list.
        val equipData = equipDataList!!.last()
        val result = GsonUtil.gson.fromJson<EquipDataResult>(
            equipData.result,
            object : TypeToken<EquipDataResult>() {}.type
        )
        return result!!.bodyWaterRate.toFloat()
    }

    /**
     *  近7天无XXX记录
     */
    override fun emptyText(): String {
        return "近7天无${getFragmentTitle()}记录"
    }

    /**
     *  近7天XXX
     */
    override fun sevenDayRecord(): String {
        return "近7天${getFragmentTitle()}"

    }

    /**
     *  确定删除
     */
    override fun alertMessage(): String {
        return "确定删除该条${getFragmentTitle()}记录吗？"
    }


}
