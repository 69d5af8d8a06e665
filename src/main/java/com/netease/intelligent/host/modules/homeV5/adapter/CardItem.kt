package com.netease.intelligent.host.modules.homeV5.adapter

import com.netease.intelligent.kernel.store.entry.Equip

/**
 * One device card on the home page: the equipment and whether the page is in edit (sort) mode.
 */
class CardItem(val equip: Equip, var isEdit: Boolean)
