/*
 * After a spot clean request succeeds, clears mSpotHasUpdate on the activity; the emitted value is
 * ignored.
 */
package com.netease.intelligent.sweeper.modules.home

import io.reactivex.functions.Consumer

internal class StartSpotSuccess(
        val listener: HomeSpecialControlCallback
) : Consumer<Any> {
    override fun accept(o: Any?) {
        listener.homeActivity.mSpotHasUpdate = false
    }
}
