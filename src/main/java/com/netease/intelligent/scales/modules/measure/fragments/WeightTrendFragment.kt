package com.netease.intelligent.scales.modules.measure.fragments

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.model.EquipUserExt
import com.netease.intelligent.scales.modules.bluetooth.`object`.WeightUnit
import com.netease.intelligent.scales.modules.measure.widget.DiagramGraphView
import com.netease.intelligent.scales.util.ComputeUtil
import java.util.Date

/**
 * Weight trend whose chart points follow the unit chosen in the user's ext.
 */
class WeightTrendFragment : BaseTrendFragment() {

    override fun getFragmentTitle(): String {
        return "体重"
    }

    override fun getDisplayUnit(): String {
        return "kg"
    }

    override fun supportItemList(): List<DiagramGraphView.Item> {
        //把kg体重换算为ext中设置的单位, 默认kg
        val list = ArrayList<DiagramGraphView.Item>()
        // ext is null when the user's ext JSON is absent. equipUser must be non-null here or
        // this throws.
        val ext = GsonUtil.gson.fromJson<EquipUserExt?>(
            equipUser!!.ext,
            object : TypeToken<EquipUserExt>() {}.type
        )
        equipDataList?.forEach {
            val gson = GsonUtil.gson
            val result = gson.fromJson<EquipDataResult>(
                it.result,
                object : TypeToken<EquipDataResult>() {}.type
            )
            if (result != null) {
                // Stored weight / 1000 gives kg, which is then converted to ext's unit, or to Kg
                // without ext. For example, 65000 gives 65.0 kg before conversion.
                val weight = ComputeUtil.computeWeight((result.weight / 1000.0f), ext?.weightUnit ?: WeightUnit.Kg)
                list.add(DiagramGraphView.Item(weight, Date(it.createTime)))
            }

        }

        return list
    }

    override fun supportItemGuids(): List<DiagramGraphView.Guides> {
        //目标体重参考线, 标签单位取自ext
        val list = ArrayList<DiagramGraphView.Guides>()
        val ext = GsonUtil.gson.fromJson<EquipUserExt?>(
            equipUser!!.ext,
            object : TypeToken<EquipUserExt>() {}.type
        )
        //目标体重来源于用户资料
        val weight = equipUser!!.userProfileRelation.target?.targetWeight?.run {
            this / 1000.0f
        } ?: 0f
        // Both a parsed ext, for the label unit, and a positive target are required.
        if (ext != null && weight > 0) {
            // The label puts the value and ext.weightUnit on a second line. The value is not
            // passed through computeWeight.
            list.add(
                DiagramGraphView.Guides(
                    "目标体重\n$weight${ext.weightUnit}",
                    weight,
                    resources.getColor(R.color.scales_measure_low)
                )
            )
        }
        return list
    }

    /**
     *  首次测量时的身体数值.
     */
    override fun firstMeasureValue(): Float {
        // Returns kg with no unit conversion, and throws on a null or empty list or an unparsable
        // result.
        val equipData = equipDataList!!.first()
        val result = GsonUtil.gson.fromJson<EquipDataResult>(
            equipData.result,
            object : TypeToken<EquipDataResult>() {}.type
        )
        return result!!.weight / 1000.0f
    }

    /**
     *  历史记录中最后一次数值.
     */
    override fun lastHistoryValue(): Float {
        // Same as firstMeasureValue, for the last record.
        val equipData = equipDataList!!.last()
        val result = GsonUtil.gson.fromJson<EquipDataResult>(
            equipData.result,
            object : TypeToken<EquipDataResult>() {}.type
        )
        return result!!.weight / 1000.0f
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
     *  近7天已减重
     */
    override fun sevenDayReduceValue(): String {
        return "近7天已减重"
    }

    /**
     *  近7天已增重
     */
    override fun sevenDayPromoteValue(): String {
        return "近7天已增重"
    }

    /**
     *  近7天体重无变化
     */
    override fun noChangeValue(): String {
        return "近7天体重无变化"
    }

    /**
     *  确定删除
     */
    override fun alertMessage(): String {
        return "确定删除该条${getFragmentTitle()}记录吗？"
    }

    /**
     * These visibility callbacks do nothing on this page.
     */
    override fun onFirstVisible() {}

    override fun onHidden() {}

    override fun onVisibleFromCache() {}


}
