/*
 * Shows the newest record just like a normal history row, but with the highlighted title.
 */
package com.netease.intelligent.scales.modules.home.viewholder

import android.view.View
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.scales.modules.home.adapter.ScalesAdaptItem

class ScalesNewestHistoryViewHolder(itemView: View, activity: BaseActivity, listDatas: List<EquipData>) :
    ScalesHistoryViewHolder(itemView, activity, listDatas) {
    override fun updateView(equipData: ScalesAdaptItem) {
        super.updateView(equipData)
        // This runs after the base binding, which set both titles, so only the blue one stays
        // visible.
        mTitle.visibility = View.GONE
        mBlueTitle.visibility = View.VISIBLE
    }
}
