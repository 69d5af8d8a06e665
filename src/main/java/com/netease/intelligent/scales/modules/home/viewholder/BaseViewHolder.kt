/*
 * Base view holder for the home list. The companion holds the integer view-type ids, and
 * `updateView` is a no-op that subclasses override to bind a `ScalesAdaptItem`.
 */
package com.netease.intelligent.scales.modules.home.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.scales.modules.home.adapter.ScalesAdaptItem

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        val SECTION_TYPE: Int = 1
        val HISTORY_ITEM_TYPE = 2
        val NEWEST_ITEM_TYPE = 3
        val LOAD_MORE_TYPE = 4
        val LOAD_NOT_MORE_DATA = 5
    }

    open fun updateView(equipData: ScalesAdaptItem) {

    }

}
