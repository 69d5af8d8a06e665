/*
 * Shows a user's BMI history. The current scale user is fetched, their measurement records are
 * loaded in ascending time order, and each record's JSON result is parsed so its BMI can be
 * plotted on a DiagramGraphView, with guide lines at the BMI level boundaries. Above the chart, a
 * summary covers the last seven days: one value, the change from earliest to latest, or a no-data
 * message. Tapping a chart point asks for confirmation, deletes that record through
 * MeasurementUtil and redraws the whole view from a copy of the list without it.
 */
package com.netease.intelligent.scales.modules.measure

import android.content.Context
import android.content.Intent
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
import com.netease.intelligent.scales.modules.measure.standard.BmiStandardParser
import com.netease.intelligent.scales.modules.measure.widget.DiagramGraphView
import com.netease.intelligent.scales.util.MeasurementUtil
import com.netease.intelligent.scales.util.ScalesManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import code.solution.widget.dialog.FlyDialog

class MeasureHistoryBmiActivity : BaseActivity() {
    private val titleTV by bindView<TextView>(R.id.tv_title)
    private val iconIV by bindView<ImageView>(R.id.iv_icon)
    private val valueTV by bindView<TextView>(R.id.tv_value)
    private val valueUnitTV by bindView<TextView>(R.id.tv_value_unit)
    private val historyGV by bindView<DiagramGraphView>(R.id.gv_history)

    /**
     * Set on the io thread inside getData before records are requested, then read on the main
     * thread when the records arrive and by updateView to build the BMI level parser.
     */
    private var mEquipUser: EquipUser? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_measure_history_bmi)
        init()
        getData()
    }

    private fun getData() {
        // The user is captured by doOnNext before flatMap replaces it with that user's record
        // list; the view work after the second observeOn runs on the main thread.
        ScalesManager.getCurrentUser()
                .observeOn(Schedulers.io())
                .doOnNext {
                    mEquipUser = it
                }
                .flatMap {
                    EquipDataPresenter
                            .get(ScalesConfig.productId)
                            .getEquipData(it.id, Order.ASC)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .switchIfEmpty {
                    // If the record query emits nothing, the empty state is shown instead of a
                    // chart.
                    updateEmptyView()
                }
                .map {
                    // The list is sorted ascending by createTime. The chart order and the charted
                    // records used for deletion both follow this order.
                    it.sortedBy { equipData ->
                        equipData.createTime
                    }
                }
                .subscribe({
                    // mEquipUser was assigned by doOnNext earlier in this same chain, so it is set
                    // by the time records reach this point.
                    updateView(it, mEquipUser!!)
                }, {
                    // Failures from either the user lookup or the query are only logged, and the
                    // screen keeps its layout defaults.
                    L.exception(it)
                })
    }

    /**
     * Rebuilds the chart, guides, delete listener and seven-day summary from scratch; it runs on
     * first load and again after each deletion with the shortened list.
     */
    private fun updateView(equipDataList: List<EquipData>?, user: EquipUser) {
        if (equipDataList == null || equipDataList.isEmpty()) {
            updateEmptyView()
        } else {
            historyGV.visibility = View.VISIBLE
            val items = mutableListOf<DiagramGraphView.Item>()
            // Records whose result parses to null are left off the chart, so chart positions can
            // differ from list indices; chartedList holds the record behind each chart item at the
            // same position so a tapped point can be mapped back to its record.
            val chartedList = mutableListOf<EquipData>()
            equipDataList.forEach { equipData ->
                val equipDataResult = GsonUtil.gson.fromJson<EquipDataResult>(equipData.result,
                        object : TypeToken<EquipDataResult>() {}.type)
                if (equipDataResult != null) {
                    items.add(DiagramGraphView.Item(equipDataResult.BMI, Date(equipData.createTime)))
                    chartedList.add(equipData)
                }
            }
            historyGV.setItems(items)
            // Only the user feeds the critical values here, so an empty result object is passed.
            val bmiParser = BmiStandardParser(mEquipUser, EquipDataResult())
            // Guides are redrawn on every update (after a delete too), so the old ones go first.
            historyGV.clearGuides()
            bmiParser.getCriticalValues()?.forEach {
                // Each critical value is a level boundary, and its level picks the guide colour:
                // -1 gets the low colour, 0 the high colour, and any other level draws no guide.
                // The !! expects the parser to classify every critical value it returns.
                when (bmiParser.getLevelByBmi(it)!!.value) {
                    -1 -> {
                        historyGV.addGuides(
                                DiagramGraphView.Guides(
                                        it.toString(),
                                        it,
                                        resources.getColor(R.color.scales_measure_low)
                                )
                        )
                    }
                    0 -> {
                        historyGV.addGuides(
                                DiagramGraphView.Guides(
                                        it.toString(),
                                        it,
                                        resources.getColor(R.color.scales_measure_high)
                                )
                        )
                    }
                    else -> {
                    }
                }
            }
            // Scrolls to the right end, where the newest records sit because the list is
            // ascending.
            historyGV.fullScroll(View.FOCUS_RIGHT)
            historyGV.setUnit("")
            val endCalendar = Calendar.getInstance()
            // Cut-off for the summary: the current moment moved back seven calendar days, at the
            // same clock time.
            endCalendar.add(Calendar.DAY_OF_MONTH, -7)
            historyGV.setOnSelectClickListener(object : DiagramGraphView.OnSelectClickListener {
                override fun onClick(position: Int) {
                    // The tapped chart position is turned into an index in the full list by
                    // identity (===) against chartedList, because skipped unparsable records shift
                    // indices; for example, if record 1 failed to parse, chart position 1 is list
                    // index 2.
                    FlyDialog.build(this@MeasureHistoryBmiActivity)
                            .setMessage(0, "确定删除该条BMI记录吗？")
                            .setPositiveButton(0, "删除", 0, null, 0, false
                            ) { _ -> removeEquipData(equipDataList, equipDataList.indexOfFirst { it === chartedList[position] }, user) }
                            .setNegativeButton(0, "取消", 0, null, false, null)
                            .show()
                }
            })
            historyGV.startGraphAnimation()
            // Only records strictly after the cut-off count, and the sort keeps first and last as
            // the earliest and latest of them.
            val sortedList = equipDataList.filter { equipData ->
                val endDateCalendar = Calendar.getInstance()
                endDateCalendar.timeInMillis = equipData.createTime
                endDateCalendar.after(endCalendar)
            }.sortedBy { it.createTime }
            if (sortedList.isEmpty()) {
                titleTV.text = "近7天无BMI记录"
                iconIV.visibility = View.GONE
                valueTV.visibility = View.INVISIBLE
                valueUnitTV.visibility = View.GONE
            } else if (sortedList.size == 1) {
                val result = GsonUtil.gson.fromJson<EquipDataResult>(sortedList[0].result,
                        object : TypeToken<EquipDataResult>() {}.type)
                titleTV.text = "近7天BMI"
                iconIV.visibility = View.GONE
                // A result that fails to parse is shown as 0.0.
                valueTV.text = "%.1f".format(result?.BMI ?: 0f)
                valueUnitTV.visibility = View.GONE
            } else {
                val start = GsonUtil.gson.fromJson<EquipDataResult>(sortedList.first().result,
                        object : TypeToken<EquipDataResult>() {}.type)
                val end = GsonUtil.gson.fromJson<EquipDataResult>(sortedList.last().result,
                        object : TypeToken<EquipDataResult>() {}.type)
                // The change is latest minus earliest BMI. For example, 22.4 then 23.1 gives 0.7,
                // shown with an up arrow, while 23.1 then 22.4 gives -0.7, shown with a down arrow
                // as 0.7. A record that fails to parse counts as 0.
                val minus = (end?.BMI ?: 0f) - (start?.BMI ?: 0f)
                when {
                    minus > 0f -> {
                        titleTV.text = "近7天提升了"
                        iconIV.visibility = View.VISIBLE
                        iconIV.setImageResource(R.drawable.measure_history_arrow_up)
                        valueTV.text = "%.1f".format(minus)
                        valueUnitTV.visibility = View.VISIBLE
                        valueUnitTV.text = ""
                    }
                    minus < 0f -> {
                        titleTV.text = "近7天降低了"
                        iconIV.visibility = View.VISIBLE
                        iconIV.setImageResource(R.drawable.measure_history_arrow_down)
                        valueTV.text = "%.1f".format(-minus)
                        valueUnitTV.visibility = View.VISIBLE
                        valueUnitTV.text = ""
                    }
                    else -> {
                        titleTV.text = "近7天BMI"
                        iconIV.visibility = View.GONE
                        // Reached only when first and last BMI are exactly equal as floats.
                        valueTV.text = "无变化"
                        valueUnitTV.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Hides the value line and the chart; the chart's earlier items are hidden, not cleared.
     */
    private fun updateEmptyView() {
        titleTV.text = "无BMI记录"
        iconIV.visibility = View.GONE
        valueTV.visibility = View.INVISIBLE
        valueUnitTV.visibility = View.GONE
        historyGV.visibility = View.INVISIBLE
    }

    /**
     * Deletes the record at position in equipDataList; position comes from the identity lookup in
     * the click listener.
     */
    private fun removeEquipData(equipDataList: List<EquipData>?,
                                position: Int,
                                user: EquipUser) {
        val equipData = equipDataList!![position]
        // The view changes only after the removal call emits; on error nothing on screen changes
        // and the stack trace is printed.
        MeasurementUtil.removeEquipData(equipData.id)
                .map {
                    // The caller's list is left as it is; a mutable copy without the deleted
                    // record is passed on, and updateView then binds the next click listener to
                    // this new list.
                    equipDataList.toMutableList().apply {
                        remove(equipData)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    updateView(it, user)
                    // Clears the chart selection after the redraw so no point stays selected where
                    // the deleted record was.
                    historyGV.selectItem(-1)
                }, {
                    it.printStackTrace()
                })
    }

    private fun init() {

    }

    companion object {
        fun buildIntent(context: Context): Intent {
            // Explicit intent with no extras; the user is resolved inside the screen through
            // ScalesManager.
            return Intent(context, MeasureHistoryBmiActivity::class.java)
        }
    }
}
