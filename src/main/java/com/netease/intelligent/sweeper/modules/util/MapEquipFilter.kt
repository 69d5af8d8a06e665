/*
 * Predicate that keeps only map push messages whose equipId equals the id of the Equip given at
 * construction.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.model.SweeperPushMap

import io.reactivex.functions.Predicate

class MapEquipFilter constructor(private val equip : Equip) : Predicate<SweeperPushMap> {
    override fun test(it : SweeperPushMap) : Boolean {
        return it.equipId == equip.id
    }
}
