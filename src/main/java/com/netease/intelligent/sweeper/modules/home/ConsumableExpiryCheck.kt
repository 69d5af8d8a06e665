/*
 * RxJava Function that reports whether any present consumable has reached or passed its total
 * lifetime.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.model.SweeperConsumableData

import io.reactivex.functions.Function

object ConsumableExpiryCheck : Function<SweeperConsumableData, Boolean> {

    /**
     * Null consumables are skipped. For example, usedTime 300 with totalTime 300 counts as
     * expired.
     */
    override fun apply(data: SweeperConsumableData): Boolean = listOf(
            data.mainBrush,
            data.sideBrush,
            data.filterNet,
            data.dishcloth
    ).find { it != null && it.usedTime >= it.totalTime } != null
}
