/*
 * Shows a user's weight history as a line graph plus a seven-day summary header, and lets the user
 * delete a plotted point. getData loads the current user and that user's stored records on the io
 * scheduler, sorts them by creation time and hands them to updateView on the main thread; when the
 * query emits nothing, updateEmptyView runs instead. updateView parses each record's JSON result,
 * converts grams to the unit stored in the user's ext JSON, fills the graph and the target guide,
 * then compares the oldest and newest records of the last seven days for the header. Confirming a
 * delete calls removeEquipData, which rebuilds the list without that record and runs updateView
 * again.
 */
package com.netease.intelligent.scales.modules.measure

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.kernel.presenter.EquipDataPresenter
import com.netease.intelligent.kernel.store.database.Order
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.config.ScalesConfig
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.model.EquipUserExt
import com.netease.intelligent.scales.modules.bluetooth.`object`.WeightUnit
import com.netease.intelligent.scales.modules.measure.widget.DiagramGraphView
import com.netease.intelligent.scales.util.ComputeUtil
import com.netease.intelligent.scales.util.ScalesManager

import code.solution.widget.dialog.FlyDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * 体重历史图表
 */
class MeasureHistoryWeightActivity : BaseActivity() {

    companion object {
        /**
         * Takes no extras; the activity finds its user itself through ScalesManager once it
         * starts.
         */
        fun buildIntent(context: Context): Intent {
            return Intent(context, MeasureHistoryWeightActivity::class.java)
        }
    }

    /**
     * Set in getData's doOnNext before the data query runs, and read in the success callback, so
     * the user who owns the list is kept alongside it.
     */
    private var mEquipUser: EquipUser? = null

    private val titleTV by bindView<TextView>(this, R.id.tv_title)
    private val iconIV by bindView<ImageView>(this, R.id.iv_icon)
    private val valueTV by bindView<TextView>(this, R.id.tv_value)
    private val valueUnitTV by bindView<TextView>(this, R.id.tv_value_unit)
    private val historyGV by bindView<DiagramGraphView>(this, R.id.gv_history)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before getData, since updateView and updateEmptyView both read
        // the bound views.
        setContentView(R.layout.activity_measure_history_weight)
        init()
        getData()
    }

    private fun init() {
    }

    private fun getData() {
        // The user lookup and the database query run on the io scheduler; everything after
        // observeOn, including the empty fallback and the sort, runs on the main thread.
        ScalesManager.getCurrentUser()
            .subscribeOn(Schedulers.io())
            .doOnNext {
                mEquipUser = it
            }
            .flatMap {
                // Records are requested for the current user's id in ascending order.
                EquipDataPresenter.get(ScalesConfig.productId).getEquipData(
                    it.id,
                    Order.ASC
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .switchIfEmpty {
                // Reached when the query emits nothing; it only shows the empty state, and no list
                // reaches updateView.
                updateEmptyView()
            }
            .map {
                // The seven-day filter below keeps this order, so its first element is the oldest
                // record and its last the newest.
                it.sortedBy { equipData -> equipData.createTime } // 排序（升序）
            }
            .subscribe({ equipDataList ->
                val user = mEquipUser!!
                // The same method runs again after each delete, so it must cope with redrawing a
                // graph that is already on screen.
                updateView(equipDataList, user)
            }, {
                L.exception(it)
            })
    }

    private fun updateView(equipDataList: List<EquipData>, user: EquipUser) {
        // An empty list can arrive here, for example after the last remaining record is deleted
        // through removeEquipData.
        if (equipDataList.isEmpty()) {
            updateEmptyView()
        } else {
            valueTV.visibility = View.VISIBLE
            historyGV.visibility = View.VISIBLE
            // 体重图表
            val gson = GsonUtil.gson
            // The user's ext JSON holds the chosen weight unit; when it parses to null, every
            // conversion below falls back to kilograms and no target guide is drawn.
            val equipUserExt: EquipUserExt? = gson.fromJson(
                user.ext, object : TypeToken<EquipUserExt>() {}.type
            )
            historyGV.run {
                visibility = View.VISIBLE
                val items = ArrayList<DiagramGraphView.Item>()
                val itemIndices = ArrayList<Int>()
                // Records whose result JSON parses to null are skipped, so items can be shorter
                // than equipDataList; itemIndices stores, for each plotted item, the list position
                // it came from.
                equipDataList.forEachIndexed { i, equipData ->
                    val result = gson.fromJson<EquipDataResult>(
                        equipData.result,
                        object : TypeToken<EquipDataResult>() {}.type
                    )
                    result?.run {
                        // For example, a stored weight of 65300 becomes 65.3 before it is
                        // converted to the user's unit.
                        val weightValue = weight / 1000f // 体重，Unit：g，转换成kg
                        val weightUnit = equipUserExt?.weightUnit ?: WeightUnit.Kg
                        val item = DiagramGraphView.Item(
                            ComputeUtil.computeWeight(weightValue, weightUnit), // 个人设置的体重单位
                            Date(equipData.createTime)
                        )
                        items.add(item)
                        itemIndices.add(i)
                    }
                }
                // Points are passed in list order, that is, oldest to newest by createTime.
                setItems(items)

                // 目标
                val userProfile = user.userProfileRelation.target
                val targetWeight = userProfile?.targetWeight ?: 0
                // The target uses the same gram scale as the measurements: 60000 gives 60.0. A
                // missing profile or a target of 0 gives 0f, and then no guide is added.
                val targetWeightFloat = if (targetWeight != 0) targetWeight / 1000f else 0f
                // Guides are redrawn on every update (after a delete too), so the old ones go first.
                clearGuides()
                if (equipUserExt != null && targetWeightFloat > 0) {
                    val targetWeightValue = ComputeUtil.computeWeight(targetWeightFloat, equipUserExt.weightUnit)
                    addGuides(
                        DiagramGraphView.Guides(
                            "目标体重" + "\n" + targetWeightValue + equipUserExt.weightUnit,
                            targetWeightValue,
                            Color.WHITE
                        )
                    )
                }

                fullScroll(View.FOCUS_RIGHT)
                val unit = equipUserExt?.weightUnit ?: WeightUnit.Kg
                setUnit(unit.toString())
                // Deletion happens only from the dialog's positive button; cancelling leaves both
                // the data and the graph untouched.
                setOnSelectClickListener(object : DiagramGraphView.OnSelectClickListener {
                    override fun onClick(index: Int) {
                        FlyDialog.build(this@MeasureHistoryWeightActivity)
                            .setMessage(message = "确定删除该条体重记录吗？")
                            .setPositiveButton(text = "删除") {
                                // Maps the graph index back to its position in equipDataList,
                                // since records without a parsable result are not plotted.
                                removeEquipData(equipDataList, itemIndices[index], user)
                            }
                            .setNegativeButton(text = "取消")
                            .show()
                    }
                })
                startGraphAnimation()
            }

            // 头部
            val calendarLimit = Calendar.getInstance().apply {
                // The cutoff is now minus seven calendar days, to the millisecond. Opened at 10:00
                // on the 15th, a record from 09:59 on the 8th is excluded and one from 10:01 is
                // kept.
                add(Calendar.DATE, -7)
            }
            val equipDataNew = ArrayList<EquipData>()
            equipDataList.forEach {
                val calendar = Calendar.getInstance().apply {
                    timeInMillis = it.createTime
                }
                // Unlike the graph, this filter keeps records whose result JSON fails to parse;
                // their weight then counts as 0 g below.
                if (calendar.after(calendarLimit)) {
                    equipDataNew.add(it)
                }
            }
            if (equipDataNew.isEmpty()) {
                titleTV.text = "近7天无体重记录"
                iconIV.visibility = View.GONE
                valueTV.visibility = View.INVISIBLE
                valueUnitTV.visibility = View.GONE
            } else if (equipDataNew.size == 1) {
                // With a single record in the window there is nothing to compare, so its own
                // weight is shown, converted and formatted to one decimal.
                val firstEquipData = equipDataNew[0]
                val result = gson.fromJson<EquipDataResult>(
                    firstEquipData.result,
                    object : TypeToken<EquipDataResult>() {}.type
                )
                titleTV.text = "近7天体重"
                iconIV.visibility = View.GONE
                this@MeasureHistoryWeightActivity.valueTV.text = String.format(
                    "%.1f",
                    ComputeUtil.computeWeight((result?.weight ?: 0) / 1000f, equipUserExt?.weightUnit ?: WeightUnit.Kg)
                ) // 体重 Unit：g，转换成kg
                valueUnitTV.visibility = View.VISIBLE
                val equipUserExt: EquipUserExt? = gson.fromJson(
                    user.ext, object : TypeToken<EquipUserExt>() {}.type
                )
                val unit = equipUserExt?.weightUnit ?: WeightUnit.Kg
                valueUnitTV.text = unit.toString()
            } else {
                val firstEquipData = equipDataNew.first()
                val firstEquipDataResult = gson.fromJson<EquipDataResult>(
                    firstEquipData.result,
                    object : TypeToken<EquipDataResult>() {}.type
                )

                // Only the oldest and newest records in the window are compared; records between
                // them don't affect the header.
                val lastEquipData = equipDataNew.last()
                val lastEquipDataResult = gson.fromJson<EquipDataResult>(
                    lastEquipData.result,
                    object : TypeToken<EquipDataResult>() {}.type
                )

                // Newest minus oldest, each converted to the user's unit, e.g. in kg 64800 − 65300 g
                // gives −0.5, shown as "0.5" under the loss title. A missing result counts as 0 g.
                val incrementData = ComputeUtil.computeWeight((lastEquipDataResult?.weight ?: 0) / 1000f, equipUserExt?.weightUnit ?: WeightUnit.Kg) -
                        ComputeUtil.computeWeight((firstEquipDataResult?.weight ?: 0) / 1000f, equipUserExt?.weightUnit ?: WeightUnit.Kg)

                // The sign picks the title and the arrow, while the value shown is always the size
                // of the change, to one decimal.
                if (incrementData > 0) {
                    // 增重
                    titleTV.text = "近7天已增重"
                    iconIV.visibility = View.VISIBLE
                    iconIV.setImageResource(R.drawable.measure_history_arrow_up)
                    this@MeasureHistoryWeightActivity.valueTV.text = String.format(
                        "%.1f",
                        incrementData
                    )
                    valueUnitTV.visibility = View.VISIBLE
                    val equipUserExt: EquipUserExt? = gson.fromJson(
                        user.ext, object : TypeToken<EquipUserExt>() {}.type
                    )
                    val unit = equipUserExt?.weightUnit ?: WeightUnit.Kg
                    valueUnitTV.text = unit.toString()
                } else if (incrementData < 0) {
                    // 减重
                    titleTV.text = "近7天已减重"
                    iconIV.visibility = View.VISIBLE
                    iconIV.setImageResource(R.drawable.measure_history_arrow_down)
                    this@MeasureHistoryWeightActivity.valueTV.text = String.format(
                        "%.1f",
                        -incrementData
                    )
                    valueUnitTV.visibility = View.VISIBLE
                    val equipUserExt: EquipUserExt? = gson.fromJson(
                        user.ext, object : TypeToken<EquipUserExt>() {}.type
                    )
                    val unit = equipUserExt?.weightUnit ?: WeightUnit.Kg
                    valueUnitTV.text = unit.toString()
                } else {
                    // 没变化
                    if (incrementData.equals(0f)) {
                        // Reached when the oldest and newest converted weights are equal; the text
                        // replaces the number and the unit is hidden.
                        titleTV.text = "近7天体重"
                        iconIV.visibility = View.GONE
                        this@MeasureHistoryWeightActivity.valueTV.text = "无变化"
                        valueUnitTV.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Hides the graph and the value and unit views, leaving only the title. It serves both the
     * empty query in getData and an empty list in updateView.
     */
    private fun updateEmptyView() {
        // 图表
        historyGV.run {
            visibility = View.INVISIBLE
        }
        titleTV.text = "无体重记录"
        iconIV.visibility = View.GONE
        valueTV.visibility = View.INVISIBLE
        valueUnitTV.visibility = View.GONE
    }

    /**
     * 删除体重数据
     */
    private fun removeEquipData(
        equipDataList: List<EquipData>,
        index: Int,
        user: EquipUser
    ) {
        // index is a position in equipDataList, already mapped from the graph index by the caller.
        val removeEquipData = equipDataList[index]
        EquipDataPresenter.get(ScalesConfig.productId)
            .removeEquipData(removeEquipData.id)
            .map {
                // A copy is edited, so the list held by the old click listener stays unchanged;
                // updateView then installs a new listener bound to the rebuilt list.
                val equipDataListNew = ArrayList(equipDataList)
                // Removes the first element equal to the deleted record, and the remaining records
                // keep their sorted order for the redraw.
                equipDataListNew.remove(removeEquipData)
                equipDataListNew
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                updateView(it, user)
                // Runs after the redraw, with -1, which matches no item position.
                historyGV.selectItem(-1)
            }, {
                it.printStackTrace()
            })
    }
}
