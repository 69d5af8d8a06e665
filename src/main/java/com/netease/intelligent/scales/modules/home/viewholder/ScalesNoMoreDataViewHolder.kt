/*
 * End-of-list row whose binding does nothing, so only its layout is shown.
 */
package com.netease.intelligent.scales.modules.home.viewholder

import android.view.View
import com.netease.intelligent.scales.modules.home.adapter.ScalesAdaptItem

class ScalesNoMoreDataViewHolder(itemView: View) : BaseViewHolder(itemView) {
    override fun updateView(equipData: ScalesAdaptItem) {
    }
}
