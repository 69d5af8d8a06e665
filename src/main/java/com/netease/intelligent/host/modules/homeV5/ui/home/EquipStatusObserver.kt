/*
 * Finds the changed equip's position in the shared card list and asks the room's adapter to redraw
 * only that row, passing payload 1.
 */
package com.netease.intelligent.host.modules.homeV5.ui.home

import androidx.lifecycle.Observer
import com.netease.intelligent.host.modules.homeV5.adapter.CardItem
import com.netease.intelligent.kernel.store.equip.entity.EquipStatus

/**
 * Refreshes the card whose equip matches the changed status.
 */
internal class EquipStatusObserver(
    private val item: CardItem,
    private val room: FragmentRoom,
    private val equips: List<CardItem>
) : Observer<EquipStatus> {
    override fun onChanged(status: EquipStatus) {
        // If no card has this equipId, indexOfFirst gives -1, and that value is passed on
        // unchanged.
        val index = equips.indexOfFirst { it.equip.id == status.equipId }
        room.getEquipAdapter()?.notifyItemChanged(index, 1)
    }
}
