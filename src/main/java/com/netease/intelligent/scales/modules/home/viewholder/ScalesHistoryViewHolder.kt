/*
 * Shows one saved scale measurement as a row in the home history list and wires up its tap and
 * long-press actions. updateView parses the record's JSON result into an EquipDataResult and fills
 * the time titles and the weight, BMI and fat figures. It then adds a long-press menu whose one
 * entry removes the record through the presenter, with a loading mask shown while the call runs. A
 * tap opens the measurement result screen, using the shared listDatas list to find where the
 * record sits. Subclasses reuse the protected title views.
 */
package com.netease.intelligent.scales.modules.home.viewholder

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.dialog.ActionSelectDialog
import com.netease.intelligent.kernel.presenter.EquipDataPresenter
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.config.ScalesConfig
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.bluetooth.`object`.WeightUnit
import com.netease.intelligent.scales.modules.home.adapter.ScalesAdaptItem
import com.netease.intelligent.scales.modules.home.utils.ScalesUtil
import com.netease.intelligent.scales.modules.measure.MeasureResultActivity
import com.netease.intelligent.scales.util.ComputeUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.DecimalFormat

open class ScalesHistoryViewHolder(itemView: View, var activity: BaseActivity, private var listDatas: List<EquipData>)
    : BaseViewHolder(itemView) {
    protected val mTitle by bindView<AppCompatTextView>(R.id.scales_home_list_title)
    protected val mBlueTitle by bindView<AppCompatTextView>(R.id.scales_home_list_title_blue)
    private val mWeight by bindView<AppCompatTextView>(R.id.scales_home_list_weight)
    private val mWeightName by bindView<AppCompatTextView>(R.id.scales_home_list_weight_name)
    private val mBmi by bindView<AppCompatTextView>(R.id.scales_home_list_bmi)
    private val mBmiName by bindView<AppCompatTextView>(R.id.scales_home_list_bmi_name)
    private val mFat by bindView<AppCompatTextView>(R.id.scales_home_list_fat)
    private val mFatName by bindView<AppCompatTextView>(R.id.scales_home_list_fat_name)
    private val mDecimalFormat = DecimalFormat("#.#")

    override fun updateView(equipData: ScalesAdaptItem) {
        // A row must carry a record, because the !! throws on a null one.
        val itemData = equipData.equipData!!
        val gson = GsonUtil.gson
        // The record stores its measurements as JSON text, which is parsed again on every bind.
        val result = gson.fromJson<EquipDataResult>(itemData.result, object : TypeToken<EquipDataResult>() {}.type)
        mTitle.text = ScalesUtil.time2String(itemData.createTime)
        // Both title views get the same time, and whichever one is shown depends on the layout or
        // a subclass.
        mBlueTitle.text = ScalesUtil.time2String(itemData.createTime)
        // The raw weight is divided by 1000.0f before the Kg conversion, so 65300 becomes 65.3.
        mWeight.text = ScalesUtil.formatDouble1(ComputeUtil.computeWeight(result.weight / 1000.0f, WeightUnit.Kg))
        mBmi.text = ScalesUtil.formatDouble1(result.BMI)
        mFat.text = ScalesUtil.formatDouble1(result.fatRateCompatible())
        // Each bind sets new listeners, so a recycled view acts on the record bound to it now.
        itemView.setOnLongClickListener {
            ActionSelectDialog(activity)
                    .renderItems(listOf(getString(R.string.scales_delete_content)))
                    .onSelectCallBack(object : ActionSelectDialog.OnSelectCallBack {
                        override fun onSelect(index: Int) {
                            // The mask is hidden on both paths, by doOnError on failure and in the
                            // success callback.
                            activity.showLoadingMask()
                            EquipDataPresenter.get(ScalesConfig.productId).removeEquipData(equipData.equipData!!)
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .doOnError { activity.hideLoadingMask() }
                                    .subscribe({
                                        activity.hideLoadingMask()
                                        L.debug("确认删除确认删除确认删除")
                                    }, L::exception)
                        }
                    })
                    .show()
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }
        itemView.setOnClickListener {
            // indexOf compares with equals and gives -1 for a record not in the list, and then the
            // first-entry flag below is false.
            val position = listDatas.indexOf(equipData.equipData!!)
            val lastItemData = if (position < listDatas.size - 1) listDatas[position + 1] else null
            val intent = MeasureResultActivity.buildIntent(mWeight.context, equipData.equipData!!, position == 0)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }

    /**
     * The string is looked up through the title view's context, so it works before any
     * activity-specific state is used.
     */
    fun getString(id: Int): String {
        return mTitle.context.resources.getString(id)
    }
}
