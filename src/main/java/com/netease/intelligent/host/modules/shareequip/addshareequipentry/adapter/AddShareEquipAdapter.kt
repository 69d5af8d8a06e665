/*
 * Backs the add-share list by choosing a holder from each item's viewType: HEADER items get the
 * header holder, ITEM items get the user-row holder, and any other value gets a bare ImageView
 * placeholder. Callers fill the public listData directly, and this adapter issues no change
 * notifications itself. getItemViewType and onBindViewHolder both guard against positions past the
 * end of the list, so those positions show a blank placeholder rather than throwing.
 */
package com.netease.intelligent.host.modules.shareequip.addshareequipentry.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.host.R
import com.netease.intelligent.host.modules.shareequip.addshareequipentry.AddShareEquipActivity
import com.netease.intelligent.host.modules.shareequip.addshareequipentry.holders.AddShareEquipHeaderViewHolders
import com.netease.intelligent.host.modules.shareequip.addshareequipentry.holders.AddShareEquipItem
import com.netease.intelligent.host.modules.shareequip.addshareequipentry.holders.AddShareEquipUserViewHolder
import com.netease.intelligent.host.modules.shareequip.addshareequipentry.holders.EmptyViewHolder

class AddShareEquipAdapter(private val activity: AddShareEquipActivity, private val equipId: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Source of truth for getItemCount and every bind; the order of entries is the order on
     * screen.
     */
    val listData = mutableListOf<AddShareEquipItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var vh: RecyclerView.ViewHolder
        // attachToRoot is false in both inflate calls because RecyclerView attaches the returned
        // view itself.
        val layoutInflater = parent.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        when (viewType) {
            AddShareEquipItem.HEADER -> {
                vh = AddShareEquipHeaderViewHolders(this.equipId,
                    layoutInflater.inflate(R.layout.host_layout_shareequip_addshare_header, parent, false))
            }

            AddShareEquipItem.ITEM -> {
                vh = AddShareEquipUserViewHolder(equipId, activity,
                    layoutInflater.inflate(R.layout.host_layout_shareequip_usermanager_item, parent, false))
            }
            else -> {
                // Catches the -1 from getItemViewType and the unset default viewType of 0; the
                // placeholder never receives a bind call.
                vh = EmptyViewHolder(ImageView(parent.context))
            }
        }
        return vh
    }

    override fun getItemCount(): Int {
        return listData.size

    }

    override fun getItemViewType(position: Int): Int {
        // Returning -1 here leads onCreateViewHolder into its else branch, so an out-of-range
        // position gets an EmptyViewHolder.
        if (position >= listData.size) {//-1 is undefined
            return -1
        }
        return listData[position].viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts below rely on onCreateViewHolder having built the holder for the same
        // viewType. Any viewType other than HEADER or ITEM skips binding.
        var element = if (position >= listData.size) null else listData[position]
        if (element != null) {
            when (element.viewType) {
                AddShareEquipItem.HEADER -> {
                    (holder as AddShareEquipHeaderViewHolders).updateViewHolder(element)
                }
                AddShareEquipItem.ITEM -> {
                    (holder as AddShareEquipUserViewHolder).updateViewHolder(element)
                }
            }
        }

    }
}
