/*
 * Predicate that keeps only history push messages whose equipId equals the id of the Equip given
 * at construction.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.model.SweeperPushHistory

import io.reactivex.functions.Predicate

class HistoryEquipFilter constructor(private val equip : Equip) : Predicate<SweeperPushHistory> {

    override fun test(it : SweeperPushHistory) : Boolean {
        return it.equipId == equip.id
    }
}
