/*
 * Error consumer that drops every Throwable without logging it.
 */
package com.netease.intelligent.sweeper.modules.util

import io.reactivex.functions.Consumer

object UpdateFullInfoErrorIgnorer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
