/*
 * Switches the activity into forbidden mode once the request it subscribes to emits; the emitted
 * value itself is ignored.
 */
package com.netease.intelligent.sweeper.modules.home

import io.reactivex.functions.Consumer

internal class ForbiddenModeSuccessConsumer(
        val callback: HomeActivityOnHandleCallback
) : Consumer<Any> {
    override fun accept(o: Any?) {
        callback.homeActivity.gotoForbiddenMode()
    }
}
