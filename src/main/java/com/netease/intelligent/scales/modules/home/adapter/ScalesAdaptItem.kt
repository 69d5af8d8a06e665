/*
 * Pairs a history record and its preceding record with the view type that ScaleHomeHistoryAdapter
 * uses to choose the row's holder.
 */
package com.netease.intelligent.scales.modules.home.adapter

import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.kernel.store.entry.EquipData

class ScalesAdaptItem(var equipData: EquipData?, var viewType: Int, var preEquipData: EquipData?) {

    // Stored relative to a width of 87dp
    var mCurrentPercent = 0f
        set(value) {
            field = value.div(UIUtils.dip2px(87))
        }
}
