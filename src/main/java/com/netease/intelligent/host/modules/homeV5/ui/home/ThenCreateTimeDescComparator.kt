package com.netease.intelligent.host.modules.homeV5.ui.home

import com.netease.intelligent.host.modules.homeV5.adapter.CardItem

/**
 * Falls back to descending equip creation time when [previous] finds two cards equal.
 */
class ThenCreateTimeDescComparator(private val previous: Comparator<CardItem>) : Comparator<CardItem> {
    override fun compare(a: CardItem, b: CardItem): Int {
        val c = previous.compare(a, b)
        // Only a tie from previous reaches the time check, so previous's order always wins.
        return if (c == 0) compareValues(b.equip.createTime, a.equip.createTime) else c
    }
}
