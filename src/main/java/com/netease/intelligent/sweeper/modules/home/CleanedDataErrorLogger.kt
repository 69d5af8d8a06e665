/*
 * An RxJava error callback that passes each Throwable to L.exception, with no other effect.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L
import io.reactivex.functions.Consumer

internal object CleanedDataErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        L.exception(it)
    }
}
