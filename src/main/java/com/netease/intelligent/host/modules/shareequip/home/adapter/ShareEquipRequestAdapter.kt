/*
 * Same bind flow as ShareEquipAdapter, but for share requests, with the request row layout and
 * holder; here the activity passed in cannot be null.
 */
package com.netease.intelligent.host.modules.shareequip.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.host.R
import com.netease.intelligent.host.modules.shareequip.home.base.BaseRecyclerViewAdapter
import com.netease.intelligent.host.modules.shareequip.home.holders.ShareEquipRequestItem
import com.netease.intelligent.host.modules.shareequip.home.holders.ShareEquipRequestViewHolder

class ShareEquipRequestAdapter(
        private val contextActivity: BaseActivity
) : BaseRecyclerViewAdapter<ShareEquipRequestViewHolder, ShareEquipRequestItem>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareEquipRequestViewHolder {
        val layoutInflater = parent.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated unattached, since RecyclerView adds the row to the parent itself.
        val view = layoutInflater.inflate(R.layout.host_activity_shareequip_request_share_item, parent, false)
        return ShareEquipRequestViewHolder(view)
    }

    override fun onBindViewHolder(holder: ShareEquipRequestViewHolder, position: Int) {
        // Reassigned on each bind, since a recycled holder may come from another position.
        holder.contextActivity = contextActivity
        // getItem returns null for a position past the end of the list, so updateViewHolder can
        // receive null.
        holder.updateViewHolder(getItem(position))
    }

}
