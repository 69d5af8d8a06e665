/*
 * Filter for near-user batches that passes only non-empty lists, so empty batches never reach
 * later operators.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.scales.modules.bluetooth.packages.UserNearResponse

import io.reactivex.functions.Predicate

internal object ListenNearUserNonEmptyPredicate : Predicate<List<UserNearResponse>> {
    override fun test(nears: List<UserNearResponse>) = nears.isNotEmpty()
}
