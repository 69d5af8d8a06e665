package com.netease.intelligent.host.modules.homeV5.ui.home

import com.netease.intelligent.host.modules.homeV5.adapter.CardItem
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.Family
import io.reactivex.functions.Consumer

/**
 * Wraps the loaded equips in cards, sorts them and hands them to the adapter.
 */
internal class RefreshEquipsConsumer(
    private val curF: Family,
    private val room: FragmentRoom
) : Consumer<List<Equip>> {
    override fun accept(list: List<Equip>) {
        // Each equip gets a new card with false; the list is mutable so sortEquipList may reorder
        // it.
        val equipList = list.map { CardItem(it, false) }.toMutableList()
        room.sortEquipList(curF.id, equipList)
        // Adapter and live data get the same sorted list; with no adapter only live data is
        // refreshed.
        room.getEquipAdapter()?.setDiffNewData(equipList)
        room.refreshLiveData(equipList)
    }
}
