/*
 * Predicate that keeps only device status change messages whose equipId equals the id of the Equip
 * given at construction.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.kernel.push.ProductStatusChangeMessage
import com.netease.intelligent.kernel.store.entry.Equip

import io.reactivex.functions.Predicate

class OnlineStatusEquipFilter constructor(private val equip : Equip) : Predicate<ProductStatusChangeMessage> {
    override fun test(it : ProductStatusChangeMessage) : Boolean {
        return it.equipId == equip.id
    }
}
