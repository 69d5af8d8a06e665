/*
 * Binds each Family in the given mutable list to a row of the host_item_home_list layout, showing
 * only the family's name in its tv text view.
 */
package com.netease.intelligent.host.modules.homeV5.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.netease.intelligent.host.R
import com.netease.intelligent.kernel.store.entry.Family

class HomeListAdapter(data: MutableList<Family>) : BaseQuickAdapter<Family, BaseViewHolder>(R.layout.host_item_home_list, data) {

    override fun convert(holder: BaseViewHolder, item: Family) {
        holder.setText(com.netease.intelligent.R.id.tv, item.name)
    }

}
