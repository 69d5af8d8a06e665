/*
 * Holds the row items for the shared-device list adapters; none of the list changes calls notify,
 * so callers must refresh the RecyclerView after them.
 */
package com.netease.intelligent.host.modules.shareequip.home.base

import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewAdapter<VH : BaseViewHolder, Item : BaseShareEquipItem> : RecyclerView.Adapter<VH>() {

    private val items = mutableListOf<Item>()

    fun appendItems(items: List<Item>) {
        this.items += items
    }

    fun clearItems() {
        this.items.clear()
    }

    fun insertItems(items: List<Item>) {
        this.clearItems()
        this.appendItems(items)
    }

    /**
     * A position past the end gives null, e.g. position 3 of 3 items; a negative position still
     * throws.
     */
    fun getItem(position: Int): Item? {
        return if (position >= items.size) null else items[position]
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
