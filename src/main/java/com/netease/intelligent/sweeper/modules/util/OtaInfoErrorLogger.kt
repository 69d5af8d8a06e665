/*
 * Error consumer for the settings fetch in OtaInfoConsumer; it only logs the exception.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.util.L

import io.reactivex.functions.Consumer

object OtaInfoErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        L.exception(e)
    }
}
