/*
 * Binds a history section header whose title is the date of the item's `createTime`. It shows
 * "today" or "yesterday" for recent dates, "MM-dd" for earlier dates in the current year, and a
 * full date for other years. Resource strings are looked up through the title view's context.
 * Formatting is done by a private helper that returns "" on failure.
 */
package com.netease.intelligent.scales.modules.home.viewholder

import android.util.Log
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.modules.home.adapter.ScalesAdaptItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ScalesHistorySectionViewHolder(itemView: View) : BaseViewHolder(itemView) {

    companion object {
        private const val TAG = "ScalesHistorySection"
    }

    private val mTitle: AppCompatTextView by bindView(R.id.title)

    override fun updateView(equipData: ScalesAdaptItem) {
        val createDate = Calendar.getInstance()
        // `equipData` must be non-null here; otherwise `!!` throws.
        createDate.timeInMillis = equipData.equipData!!.createTime
        val now = Calendar.getInstance()
        now.timeInMillis = System.currentTimeMillis()

        // Within the current year: today, yesterday (the calendar day before today), else
        // "MM-dd". Any other year shows the full date.
        val timeStr = if (createDate.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            if (createDate.get(Calendar.MONTH) == now.get(Calendar.MONTH) && createDate.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
                getString(R.string.today)
            } else if ((now.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }.let {
                        createDate.get(Calendar.MONTH) == it.get(Calendar.MONTH) && createDate.get(Calendar.DAY_OF_MONTH) == it.get(Calendar.DAY_OF_MONTH)
                    }) {
                getString(R.string.yesterday)
            } else {
                time2String(equipData.equipData!!.createTime, "MM-dd")
            }
        } else {
            time2String(equipData.equipData!!.createTime, "yyyy年MM月dd日")
        }
        mTitle.text = timeStr

        itemView.setOnClickListener {

        }
        // Returning true consumes the long press, so it is not handled further.
        itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                return true
            }
        })
    }

    fun getString(@StringRes resId: Int): String = mTitle.context.resources.getString(resId)

    /**
     * Mirrors `ScalesUtil.time2String(time, patterns)`: a bad pattern or formatting error is
     * logged and yields "".
     */
    private fun time2String(time: Long, format: String): String {
        try {
            val date = Date()
            date.time = time
            val sDateFormat = SimpleDateFormat(format)
            return sDateFormat.format(date).toString()
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
            return ""
        }
    }

}
