/*
 * Predicate that keeps only pending-map push messages whose equipId equals the id of the Equip
 * given at construction.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.model.SweeperPendingMap

import io.reactivex.functions.Predicate

class PendingMapEquipFilter constructor(private val equip : Equip) : Predicate<SweeperPendingMap> {
    override fun test(it : SweeperPendingMap) : Boolean {
        return it.equipId == equip.id
    }
}
