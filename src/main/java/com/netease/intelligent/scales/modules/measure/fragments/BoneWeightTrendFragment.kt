/*
 * Supplies bone mineral mass (骨矿物量) values to the shared trend chart. Each stored record's JSON
 * result is parsed, and the value from boneWeightCompatible is divided by 1000 and plotted at the
 * record's creation time, with kg as the unit. Guide lines come from the thresholds of a
 * BoneWeightStandardParser built for the current user. The base fragment supplies equipDataList
 * and equipUser, and the title feeds the empty, seven-day and delete-confirmation texts.
 */
package com.netease.intelligent.scales.modules.measure.fragments

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.standard.BoneWeightStandardParser
import com.netease.intelligent.scales.modules.measure.widget.DiagramGraphView
import java.util.Date

class BoneWeightTrendFragment: BaseTrendFragment() {

    override fun supportItemList(): List<DiagramGraphView.Item> {
        val mutableList = mutableListOf<DiagramGraphView.Item>()
        equipDataList?.let { equipData ->
            for (data in equipData) {
                val result = GsonUtil.gson.fromJson<EquipDataResult>(data.result, object : TypeToken<EquipDataResult>() {}.type)
                result?.let {
                    // The value comes from boneWeightCompatible() rather than a raw field.
                    // Dividing by 1000f gives a Float, so a returned 2500 plots as 2.5.
                    mutableList.add(DiagramGraphView.Item(result.boneWeightCompatible()/1000f, Date(data.createTime)))
                }

            }
        }
        return mutableList
    }

    override fun supportItemGuids(): List<DiagramGraphView.Guides> {
        val mutableList = mutableListOf<DiagramGraphView.Guides>()
        equipUser?.let {
            val standardParser = BoneWeightStandardParser(it, EquipDataResult())
            // Unlike the BMI and BMR fragments, the critical-value list is iterated without a null
            // check. Level value 0 maps to the high colour, -1 to the low colour, and any other or
            // null level adds no guide.
            for (criticalValue in standardParser.getCriticalValues()) {
                when(standardParser.getLevelByBoneWeight(criticalValue)?.value){
                    0 ->{
                        // resources needs the fragment attached to a context, so guides must be
                        // requested while it is attached.
                        mutableList.add( criticalValue.let { it1 ->
                            DiagramGraphView.Guides(
                                ScalesUtil.formatDouble1(criticalValue),
                                it1,
                                resources.getColor(R.color.scales_measure_high)
                            )
                        })
                    }
                    -1 ->{
                        mutableList.add(criticalValue.let { it1 ->
                            DiagramGraphView.Guides(
                                ScalesUtil.formatDouble1(criticalValue),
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


    override fun emptyText(): String {
        return "近7天无${getFragmentTitle()}"+"记录"
    }

    override fun getFragmentTitle(): String = "骨矿物量"

    override fun sevenDayRecord(): String {
        return "近7天${getFragmentTitle()}"
    }

    override fun alertMessage(): String{
        return "确定删除该条${getFragmentTitle()}记录吗？"
    }

    override fun firstMeasureValue(): Float {
        equipDataList!!.first().let { data ->
            val firstResult = GsonUtil.gson.fromJson<EquipDataResult>(
                data.result,
                object : TypeToken<EquipDataResult>() {}.type
            )
            return firstResult!!.boneWeightCompatible()/1000f
        }

    }

    /**
     * Reads the final entry of equipDataList with the same /1000f scaling as the plotted points.
     * Throws if the list is null or empty, or if that result does not parse.
     */
    override fun lastHistoryValue(): Float {
        equipDataList!!.last().let { data ->
            val lastResult = GsonUtil.gson.fromJson<EquipDataResult>(
                data.result,
                object : TypeToken<EquipDataResult>() {}.type
            )
            return lastResult!!.boneWeightCompatible()/1000f
        }
    }
    override fun getDisplayUnit(): String? = "kg"

}
