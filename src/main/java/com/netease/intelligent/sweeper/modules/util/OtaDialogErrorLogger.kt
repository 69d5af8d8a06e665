/*
 * Error consumer for the OTA info lookup in FirmwareVersionConsumer; it only logs the exception.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.util.L

import io.reactivex.functions.Consumer

object OtaDialogErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        L.exception(e)
    }
}
