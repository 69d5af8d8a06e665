/*
 * Shared RxJava consumer that hands every throwable it receives to L.exception.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L
import io.reactivex.functions.Consumer

object ThrowableLogConsumer : Consumer<Throwable>{
    override fun accept(t: Throwable) {
        L.exception(t)
    }
}
