/*
 * Shows a history chart of a user's equipment records, plus a summary of how a measured value
 * changed over the last 7 days. Subclasses supply the chart items, guide lines, compared values,
 * unit and texts. onCreateView binds the views, draws from the equipDataList and equipUser fields,
 * and registers with EventBus. Tapping a chart point opens a confirm dialog. Confirming deletes
 * the record through MeasurementUtil, removes it from the list and posts TrendDeleteEvent, which
 * onDeleteHistory answers by redrawing. The equipDataList field is shared state: updateView
 * briefly swaps it to the 7-day window while the subclass computes the compared values.
 */
package com.netease.intelligent.scales.modules.measure.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.measure.widget.DiagramGraphView
import com.netease.intelligent.scales.util.MeasurementUtil

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Calendar
import java.util.Locale

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseTrendFragment : BaseFragment() {
    private lateinit var rootView: View
    private lateinit var titleTV: TextView
    private lateinit var iconIV: ImageView
    private lateinit var valueTV: TextView
    private lateinit var valueUnitTV: TextView
    private lateinit var historyGV: DiagramGraphView
    /**
     * Records to draw; null or empty shows the empty state, and confirmed deletions remove entries
     * from this same list.
     */
    var equipDataList: MutableList<EquipData>? = null
    var equipUser: EquipUser? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.activity_measure_history_bmi, container, false)
        titleTV = rootView.findViewById(R.id.tv_title)
        iconIV = rootView.findViewById(R.id.iv_icon)
        valueTV = rootView.findViewById(R.id.tv_value)
        historyGV = rootView.findViewById(R.id.gv_history)
        valueUnitTV = rootView.findViewById(R.id.tv_value_unit)
        // Runs only after every view above is bound, because updateView writes to all of them.
        updateView(equipDataList, equipUser)

        // EventBus throws if a subscriber registers twice, so a view recreated for the same
        // fragment must skip registering again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onDeleteHistory(event: TrendDeleteEvent) {
        updateView(equipDataList, equipUser)
        historyGV.selectItem(-1)
    }

    /**
     * Reads its arguments for the chart and the tap handler, but the compared values come from
     * subclass hooks that read the fields.
     */
    fun updateView(equipDataList: MutableList<EquipData>?, user: EquipUser?) {
        if (equipDataList == null || equipDataList.isEmpty()) {
            updateEmptyView()
            return
        }
        historyGV.visibility = View.VISIBLE
        historyGV.setItems(
            supportItemList()
        )
        historyGV.clearGuides()
        historyGV.addGuidesList(supportItemGuids())
        historyGV.fullScroll(View.FOCUS_RIGHT)

        historyGV.setUnit("")

        historyGV.setOnSelectClickListener(object : DiagramGraphView.OnSelectClickListener {
            override fun onClick(index: Int) {
                // The chart leaves out records whose result parses to null, so its index counts
                // only the charted ones.
                val charted = equipDataList.filter { GsonUtil.gson.fromJson<EquipDataResult?>(it.result, EquipDataResult::class.java) != null }
                // Example: list [A, B, C] where A's result parses to null gives charted [B, C];
                // tapping index 1 picks C, which is index 2 in the full list.
                delete(equipDataList, equipDataList.indexOf(charted[index]), user)
            }
        })
        historyGV.startGraphAnimation()

        val calendar = Calendar.getInstance()
        // Cutoff is now minus 7 days; a record is in the window only if created strictly after it.
        calendar.add(Calendar.DATE, -7)

        // The compared values come from lastHistoryValue() and firstMeasureValue() over these.
        val sevenDayRecords = equipDataList.filter {
            val calendarTemp = Calendar.getInstance()

            calendarTemp.timeInMillis = it.createTime

            calendarTemp.after(calendar)
        }.sortedBy { it.createTime }

        valueTV.visibility = View.VISIBLE

        if (sevenDayRecords.isEmpty()) {
            titleTV.text = "近7天无变化"
            iconIV.visibility = View.GONE
            valueTV.visibility = View.INVISIBLE
            valueUnitTV.visibility = View.GONE
        } else if (sevenDayRecords.size == 1) {
            // One record in the window has nothing to compare against, so it is shown as no
            // change.
            titleTV.text = noChangeValue();
            iconIV.visibility = View.GONE
            valueTV.visibility = View.GONE
            valueUnitTV.visibility = View.GONE
        } else {
            // Compare both values rounded to one decimal, in tenths, over the 7-day window: the
            // value readers see only the window's records for the moment.
            val all = this.equipDataList
            this.equipDataList = sevenDayRecords.toMutableList()
            // Locale.US keeps a dot as decimal separator so toFloat can parse the string back.
            val last = String.format(Locale.US, "%.1f", lastHistoryValue()).toFloat()
            val first = String.format(Locale.US, "%.1f", firstMeasureValue()).toFloat()
            // Restores the full list so the chart, tap handler and later redraws still see every
            // record.
            this.equipDataList = all
            // Example: last 65.5 and first 64.0 give 655 - 640 = 15, shown as "1.5" with the up
            // arrow.
            val diff = (last * 10).toInt() - (first * 10).toInt()
            // Only the magnitude is printed; the arrow icon carries the direction.
            val diffString = String.format("%.1f", abs(diff) / 10f)
            var isShowUnit = true
            when {
                diff > 0 -> {
                    titleTV.text = sevenDayPromoteValue()
                    iconIV.visibility = View.VISIBLE
                    iconIV.setImageResource(R.drawable.measure_history_arrow_up)
                    valueTV.text = diffString
                    valueUnitTV.visibility = View.VISIBLE
                    valueUnitTV.text = ""
                }
                diff < 0 -> {
                    titleTV.text = sevenDayReduceValue()
                    iconIV.visibility = View.VISIBLE
                    iconIV.setImageResource(R.drawable.measure_history_arrow_down)
                    valueTV.text = diffString
                    valueUnitTV.visibility = View.VISIBLE
                    valueUnitTV.text = ""
                }
                else -> {
                    titleTV.text = noChangeValue()
                    iconIV.visibility = View.GONE
                    valueTV.visibility = View.GONE
                    valueUnitTV.visibility = View.GONE

                    isShowUnit = false
                }
            }
            // Hidden first, then shown only when the value changed and the subclass returns a
            // non-null unit.
            valueUnitTV.visibility = View.GONE
            if (isShowUnit) {
                val displayUnitTmp = getDisplayUnit()
                if (displayUnitTmp != null) {
                    valueUnitTV.visibility = View.VISIBLE
                    valueUnitTV.text = displayUnitTmp
                }
            }
        }
    }

    /**
     * Hides the chart as well, unlike the no-change cases, which keep it visible.
     */
    private fun updateEmptyView(){
        titleTV.text = "近7天无记录"
        iconIV.visibility = View.GONE
        valueTV.visibility = View.INVISIBLE
        valueUnitTV.visibility = View.GONE
        historyGV.visibility = View.INVISIBLE
    }
    /**
     * Open so subclasses can replace the summary titles; this one embeds getFragmentTitle().
     */
    open fun noChangeValue() = "近7天" +  getFragmentTitle() +  "无变化"

    open fun sevenDayPromoteValue() = "近7天已增加"

    open fun sevenDayReduceValue() = "近7天已减少"

    /**
     * The index refers to the full list, not the chart; nothing happens when the fragment has no
     * activity.
     */
    fun delete(
        equipDataList: MutableList<EquipData>,
        index: Int,
        user: EquipUser?,
    ) {
        activity?.let {
            FlyDialog.build(it)
                .setMessage(message = alertMessage())
                .setPositiveButton(text = "删除") {
                    removeEquipData(equipDataList, index, user)
                }
                .setNegativeButton(text = "取消")
                .show()
        }
    }

    private fun removeEquipData(
        equipDataList: MutableList<EquipData>,
        index: Int,
        user: EquipUser?,
    ) {
        // The record is read before the asynchronous delete, and the same index is removed on
        // success.
        val equipData = equipDataList[index]
        MeasurementUtil.removeEquipData(equipData.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                equipDataList.removeAt(index)
                // Success is handled on the main thread, so the list change and the redraw
                // triggered by the event happen there.
                EventBus.getDefault().post(TrendDeleteEvent(0))
            }, {
                it.printStackTrace()
                // On failure the list stays as it was; the toast is skipped if the fragment has
                // lost its context.
                context?.let { ctx -> Toast.makeText(ctx, "删除失败", Toast.LENGTH_SHORT).show() }
            })
    }

    /**
     * Visibility callbacks required by BaseFragment; this class does nothing in them.
     */
    override fun onFirstVisible() {
    }

    override fun onVisibleFromCache() {
    }

    override fun onHidden() {
    }

    protected abstract fun alertMessage(): String

    /**
     * Called while equipDataList holds only the 7-day window sorted oldest first; it supplies the
     * value compared as "last".
     */
    protected abstract fun lastHistoryValue(): Float

    /**
     * Called under the same swapped list as lastHistoryValue; it supplies the value compared as
     * "first".
     */
    protected abstract fun firstMeasureValue(): Float

    protected abstract fun supportItemList(): List<DiagramGraphView.Item>

    protected abstract fun supportItemGuids(): List<DiagramGraphView.Guides>

    protected abstract fun sevenDayRecord(): String

    protected abstract fun emptyText(): String

    /**
     * Returning null leaves the change value shown without a unit.
     */
    abstract fun getDisplayUnit(): String?

    abstract fun getFragmentTitle(): String


}
