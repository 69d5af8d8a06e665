/*
 * Stateless filter object: accepts only SweeperManager events whose type equals 1, rejecting all
 * others.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.modules.util.SweeperManager
import io.reactivex.functions.Predicate

object EventTypePredicate : Predicate<SweeperManager.Event> {

    override fun test(t: SweeperManager.Event): Boolean = t.type == 1
}
