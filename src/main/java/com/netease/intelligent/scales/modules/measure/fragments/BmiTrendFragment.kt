/*
 * Supplies BMI data to the shared trend chart. Each stored record's JSON result is parsed with
 * Gson, and its BMI is plotted against the record's creation time. Guide lines come from the
 * critical values of a BmiStandardParser built for the current user. The base fragment supplies
 * equipDataList and equipUser. The title "BMI" is reused by the empty, seven-day and
 * delete-confirmation texts, and getDisplayUnit returns null.
 */
package com.netease.intelligent.scales.modules.measure.fragments

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.standard.BmiStandardParser
import com.netease.intelligent.scales.modules.measure.widget.DiagramGraphView
import java.util.Date

class BmiTrendFragment: BaseTrendFragment() {

    override fun supportItemList(): List<DiagramGraphView.Item> {
        val mutableList = mutableListOf<DiagramGraphView.Item>()
        equipDataList?.let { equipData ->
            for (data in equipData) {
                // If the parse yields null, the record is skipped below. Malformed JSON throws and
                // is not caught here, which stops building the whole list.
                val result = GsonUtil.gson.fromJson<EquipDataResult>(data.result, object : TypeToken<EquipDataResult>() {}.type)
                result?.let {
                    mutableList.add(DiagramGraphView.Item(result.BMI, Date(data.createTime)))
                }

            }
        }
        return mutableList
    }

    override fun supportItemGuids(): List<DiagramGraphView.Guides> {
        val mutableList = mutableListOf<DiagramGraphView.Guides>()
        equipUser?.let {
            val standardParser = BmiStandardParser(it, EquipDataResult())
            // getCriticalValues may return null, and then no guides are added. A threshold whose
            // level value is 0 gets the high colour, -1 gets the low colour, and any other or null
            // level adds nothing.
            standardParser.getCriticalValues()?.forEach { criticalValue ->
                when(standardParser.getLevelByBmi(criticalValue)?.value){
                    0 ->{
                        mutableList.add(criticalValue.let { it1 ->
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

    override fun getDisplayUnit(): String? = null

    override fun emptyText(): String {
        // For this fragment the text reads 近7天无BMI记录, meaning no BMI records in the last 7 days.
        return "近7天无${getFragmentTitle()}"+"记录"
    }

    override fun getFragmentTitle(): String = "BMI"

    override fun sevenDayRecord(): String {
        return "近7天${getFragmentTitle()}"
    }


    override fun firstMeasureValue(): Float {
        // equipDataList must be non-null and non-empty, and the first record's result must parse,
        // or this throws.
        equipDataList!!.first().let { data ->
            val firstResult = GsonUtil.gson.fromJson<EquipDataResult>(
                data.result,
                object : TypeToken<EquipDataResult>() {}.type
            )
            return firstResult!!.BMI
        }

    }

    override fun lastHistoryValue(): Float {
        equipDataList!!.last().let { data ->
            val lastResult = GsonUtil.gson.fromJson<EquipDataResult>(
                data.result,
                object : TypeToken<EquipDataResult>() {}.type
            )
            return lastResult!!.BMI
        }
    }

    override fun alertMessage(): String{
        return "确定删除该条${getFragmentTitle()}记录吗？"
    }

}
