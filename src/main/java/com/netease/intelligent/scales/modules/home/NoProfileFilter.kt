/*
 * Predicate that returns true for an equip user whose linked profile target is null.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.kernel.store.entry.EquipUser

object NoProfileFilter : (EquipUser) -> Boolean {
    override fun invoke(p1: EquipUser): Boolean {
        return p1.userProfileRelation.target == null
    }
}
