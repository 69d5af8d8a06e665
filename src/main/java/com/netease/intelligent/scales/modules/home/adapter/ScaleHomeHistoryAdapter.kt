/*
 * Supplies a RecyclerView with scale history rows kept in mHistoryList, a list of ScalesAdaptItem
 * entries. getItemViewType reads each entry's viewType, and onCreateViewHolder turns that type
 * into a section, history, newest, no-more-data or load-more holder. onBindViewHolder then hands
 * the entry to the holder's updateView. The insert, remove and clear methods change the list
 * without calling any notify method, so the caller has to notify the adapter after them.
 */
package com.netease.intelligent.scales.modules.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.modules.home.viewholder.BaseViewHolder
import com.netease.intelligent.scales.modules.home.viewholder.ScalesHistorySectionViewHolder
import com.netease.intelligent.scales.modules.home.viewholder.ScalesHistoryViewHolder
import com.netease.intelligent.scales.modules.home.viewholder.ScalesLoadMoreViewHolder
import com.netease.intelligent.scales.modules.home.viewholder.ScalesNewestHistoryViewHolder
import com.netease.intelligent.scales.modules.home.viewholder.ScalesNoMoreDataViewHolder

class ScaleHomeHistoryAdapter(var activity: BaseActivity,
                              var listDatas: MutableList<EquipData>) : RecyclerView.Adapter<BaseViewHolder>() {

    private val mHistoryList: MutableList<ScalesAdaptItem> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return if (viewType == BaseViewHolder.SECTION_TYPE)
            ScalesHistorySectionViewHolder(inflater.inflate(R.layout.scales_home_history_section, parent, false))
        else if (viewType == BaseViewHolder.HISTORY_ITEM_TYPE)
            // History rows and newest rows inflate the same layout and both receive the activity
            // and listDatas; only the holder class differs.
            ScalesHistoryViewHolder(inflater.inflate(R.layout.scales_home_history_item, parent, false), activity, listDatas)
        else if (viewType == BaseViewHolder.NEWEST_ITEM_TYPE)
            ScalesNewestHistoryViewHolder(inflater.inflate(R.layout.scales_home_history_item, parent, false), activity, listDatas)
        else if (viewType == BaseViewHolder.LOAD_NOT_MORE_DATA)
            ScalesNoMoreDataViewHolder(inflater.inflate(R.layout.scales_home_history_empty, parent, false))
        else if (viewType == BaseViewHolder.LOAD_MORE_TYPE) {
            ScalesLoadMoreViewHolder(inflater.inflate(R.layout.scales_home_history_load_more, parent, false))
        } else {
            // Any type that matches none of the cases gets a bare ImageView holder instead of
            // failing.
            BaseViewHolder(ImageView(parent.context))
        }
    }

    override fun getItemCount(): Int {
        return mHistoryList.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.updateView(getEquipData(position))
    }

    override fun getItemViewType(position: Int): Int {
        return getEquipData(position).viewType
    }

    private fun getEquipData(position: Int): ScalesAdaptItem {
        return mHistoryList[position]
    }

    /**
     * This bulk insert appends the items without the duplicate check that the single-item insert
     * does.
     */
    fun insert(values: List<ScalesAdaptItem>) {
        mHistoryList.addAll(values)
    }

    fun insert(item: ScalesAdaptItem) {
        // ScalesAdaptItem does not override equals, so contains matches only the same instance,
        // and a new item with equal fields is still added.
        if (mHistoryList.contains(item)) return
        mHistoryList.add(item)
    }

    fun containsItem(item: ScalesAdaptItem?): Boolean {
        return mHistoryList.contains(item)
    }

    fun removeItem(item: ScalesAdaptItem): Boolean {
        return mHistoryList.remove(item)
    }

    fun clear() {
        mHistoryList.clear()
    }
}
