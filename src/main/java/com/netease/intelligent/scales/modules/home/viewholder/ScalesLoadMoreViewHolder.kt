/*
 * Footer row for loading more data, which only runs the base class's default binding.
 */
package com.netease.intelligent.scales.modules.home.viewholder

import android.view.View
import com.netease.intelligent.scales.modules.home.adapter.ScalesAdaptItem

class ScalesLoadMoreViewHolder(itemView: View) : BaseViewHolder(itemView) {
    override fun updateView(equipData: ScalesAdaptItem) {
        super.updateView(equipData)
    }
}
