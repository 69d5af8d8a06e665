/*
 * Builds the skeletal-muscle trend page by filling in the data and text hooks of
 * BaseTrendFragment. Each record in equipDataList holds a JSON result string, which Gson parses
 * into EquipDataResult. Its muscle weight, divided by 1000, becomes a chart point dated by
 * createTime. Guide lines come from the critical values of MuscleStandardParser for equipUser, and
 * each is coloured by the level that value falls in. The first and last records give the start and
 * end values, and the title is built into the empty, seven-day and delete texts.
 */
package com.netease.intelligent.scales.modules.measure.fragments

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.standard.MuscleStandardParser
import com.netease.intelligent.scales.modules.measure.widget.DiagramGraphView
import java.util.Date

class MuscleTrendFragment : BaseTrendFragment() {

    override fun getFragmentTitle(): String {
        return "骨骼肌肉量"
    }

    override fun getDisplayUnit(): String {
        return "kg"
    }

    override fun supportItemList(): List<DiagramGraphView.Item> {
        val list = ArrayList<DiagramGraphView.Item>()
        equipDataList?.forEach {
            val gson = GsonUtil.gson
            // Gson yields null for a null or empty result string, and such records are skipped, so
            // only parsed records become points.
            val result = gson.fromJson<EquipDataResult>(
                it.result,
                object : TypeToken<EquipDataResult>() {}.type
            )
            if (result != null) {
                // Dividing by 1000 matches the kg display unit, so a stored 32500 becomes a point
                // of 32.5 at the record's createTime.
                list.add(
                    DiagramGraphView.Item(
                        result.muscleWeightCompatible() / 1000.0f, Date(
                            it.createTime
                        )
                    )
                )
            }
        }
        return list
    }

    override fun supportItemGuids(): List<DiagramGraphView.Guides> {
        val list = ArrayList<DiagramGraphView.Guides>()
        // If equipUser is null, the method returns the empty list and the chart gets no guide
        // lines.
        val parser =
            equipUser?.run {
                MuscleStandardParser(this, EquipDataResult())
            } ?: return list
        parser.getCriticalValues().forEach {
            // 等级值 0 用偏高颜色, -1 用偏低颜色
            when (parser.getLevelByBondMuscle(it)?.value) {
                0 -> {
                    list.add(
                        DiagramGraphView.Guides(
                            ScalesUtil.formatDouble1(it),
                            it,
                            resources.getColor(R.color.scales_measure_high)
                        )
                    )
                }
                -1 -> {
                    list.add(
                        DiagramGraphView.Guides(
                            ScalesUtil.formatDouble1(it),
                            it,
                            resources.getColor(R.color.scales_measure_low)
                        )
                    )
                }
            }
        }
        return list
    }

    /**
     *  首次测量时的身体数值.
     */
    override fun firstMeasureValue(): Float {
        // Unlike supportItemList, nothing is skipped here: a null or empty equipDataList, or a
        // record that parses to null, throws, so call this only when at least one parsable record
        // exists.
        val equipData = equipDataList!!.first()
        val result = GsonUtil.gson.fromJson<EquipDataResult>(
            equipData.result,
            object : TypeToken<EquipDataResult>() {}.type
        )
        return result!!.muscleWeightCompatible() / 1000.0f
    }

    /**
     *  历史记录中最后一次数值.
     */
    override fun lastHistoryValue(): Float {
        // Takes the last element, so with a single record this equals firstMeasureValue.
        val equipData = equipDataList!!.last()
        val result = GsonUtil.gson.fromJson<EquipDataResult>(
            equipData.result,
            object : TypeToken<EquipDataResult>() {}.type
        )
        return result!!.muscleWeightCompatible() / 1000.0f
    }

    /**
     *  近7天无XXX记录
     */
    override fun emptyText(): String {
        // The title is interpolated here and in the next two texts, so renaming it in
        // getFragmentTitle changes all three.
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
