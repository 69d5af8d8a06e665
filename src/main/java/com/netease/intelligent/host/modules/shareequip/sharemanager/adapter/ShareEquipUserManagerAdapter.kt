/*
 * Backs a RecyclerView of share items. insertItems replaces the whole list, every row is inflated
 * from one layout, and each view holder gets the equipment id and activity given to the adapter.
 * Binding looks the row up by position and passes it to the holder.
 */
package com.netease.intelligent.host.modules.shareequip.sharemanager.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.host.R
import com.netease.intelligent.host.modules.shareequip.sharemanager.viewholders.ShareEquipUserMangerItem
import com.netease.intelligent.host.modules.shareequip.sharemanager.viewholders.ShareEquipUserViewHolder

class ShareEquipUserManagerAdapter(private val equipId: String, private val activity: BaseActivity) :
    RecyclerView.Adapter<ShareEquipUserViewHolder>() {
    private val itemList = mutableListOf<ShareEquipUserMangerItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareEquipUserViewHolder {
        // The inflater comes from the parent's context, and attachToRoot is false because
        // RecyclerView attaches the row itself.
        val layoutInflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(
            R.layout.host_layout_shareequip_usermanager_item,
            parent, false
        )
        return ShareEquipUserViewHolder(equipId, activity, view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    fun getItem(position: Int): ShareEquipUserMangerItem? {
        // Positions at or past the end return null instead of throwing, so updateViewHolder can
        // receive null.
        if (position >= itemList.size) return null
        return itemList[position]
    }

    /**
     * Replaces the list rather than appending. It sends no change notification, so the caller must
     * refresh the adapter afterwards.
     */
    fun insertItems(items: List<ShareEquipUserMangerItem>) {
        itemList.clear()
        itemList.addAll(items)
    }

    override fun onBindViewHolder(holder: ShareEquipUserViewHolder, position: Int) {
        val item = getItem(position)
        holder.updateViewHolder(item)

    }
}
