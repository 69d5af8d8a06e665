/*
 * Logs each Throwable it receives and takes no other action.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.util.L

import io.reactivex.functions.Consumer

object SetWorkModeErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        L.exception(e)
    }
}
