/*
 * Binds shared-device items into rows: each row is inflated from host_layout_shareequip_item and,
 * on bind, gets the activity passed to the adapter and the item at its position.
 */
package com.netease.intelligent.host.modules.shareequip.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.host.R
import com.netease.intelligent.host.modules.shareequip.home.base.BaseRecyclerViewAdapter
import com.netease.intelligent.host.modules.shareequip.home.holders.ShareEquipItem
import com.netease.intelligent.host.modules.shareequip.home.holders.ShareEquipViewHolder

class ShareEquipAdapter(
        private val contextActivity: BaseActivity?
) : BaseRecyclerViewAdapter<ShareEquipViewHolder, ShareEquipItem>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareEquipViewHolder {
        val layoutInflater = parent.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        val view = layoutInflater.inflate(R.layout.host_layout_shareequip_item, parent, false)
        return ShareEquipViewHolder(view)
    }

    override fun onBindViewHolder(holder: ShareEquipViewHolder, position: Int) {
        // Set on every bind because holders are reused across positions; it may be null, since the
        // constructor accepts null.
        holder.contextActivity = contextActivity
        holder.updateViewHolder(getItem(position))
    }

}
