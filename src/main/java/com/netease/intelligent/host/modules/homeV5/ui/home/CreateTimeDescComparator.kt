package com.netease.intelligent.host.modules.homeV5.ui.home

import com.netease.intelligent.host.modules.homeV5.adapter.CardItem

/**
 * Orders cards by descending equip creation time.
 */
class CreateTimeDescComparator : Comparator<CardItem> {
    /**
     * Swapping a and b reverses natural order: times 5 and 9 give a positive result, so 9 sorts
     * first.
     */
    override fun compare(a: CardItem, b: CardItem): Int = compareValues(b.equip.createTime, a.equip.createTime)
}
