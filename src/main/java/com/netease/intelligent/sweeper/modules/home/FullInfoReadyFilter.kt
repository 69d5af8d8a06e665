/*
 * RxJava Predicate that lets SweeperManager events through only once the manager holds full device
 * info.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.modules.util.SweeperManager

import io.reactivex.functions.Predicate

object FullInfoReadyFilter : Predicate<SweeperManager.Event> {

    override fun test(it: SweeperManager.Event): Boolean = SweeperManager.get().mFullInfo != null
}
