/*
 * Keeps only sweeper push messages whose equipId equals the id of the Equip given at construction.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.model.SweeperPushInfo

import io.reactivex.functions.Predicate

class EquipIdPredicate(private val equip: Equip) : Predicate<SweeperPushInfo> {
    override fun test(it: SweeperPushInfo) = it.equipId == equip.id
}
