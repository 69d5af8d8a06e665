package com.netease.intelligent.host.modules.homeV5.ui.home

import com.netease.intelligent.host.modules.homeV5.adapter.CardItem

/**
 * Orders cards by the position of each equip's rid in [equipSort].
 */
internal class SortEquipComparator(private val equipSort: List<Long>) : Comparator<CardItem> {
    /**
     * A rid absent from equipSort has index -1 and sorts before all listed ones; with [x, y], y
     * against x gives 1.
     */
    override fun compare(a: CardItem, b: CardItem): Int =
        equipSort.indexOf(a.equip.rid) - equipSort.indexOf(b.equip.rid)
}
