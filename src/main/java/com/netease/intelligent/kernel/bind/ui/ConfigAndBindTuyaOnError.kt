/*
 * An Rx error consumer that passes each throwable on to outer.activity.handleError.
 */
package com.netease.intelligent.kernel.bind.ui

import io.reactivex.functions.Consumer

internal class ConfigAndBindTuyaOnError(private val outer: ConfigAndBindTuyaAction) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        outer.activity.handleError(e)
    }
}
