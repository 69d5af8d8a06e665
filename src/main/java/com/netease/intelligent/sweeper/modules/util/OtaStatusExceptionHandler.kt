/*
 * Kotlin function-type error handler that forwards any throwable to the exception method of the
 * given L instance.
 */
package com.netease.intelligent.sweeper.modules.util

import com.netease.intelligent.base.util.L

class OtaStatusExceptionHandler constructor(private val receiver : L) : (Throwable) -> Unit {

    override fun invoke(e : Throwable) {
        receiver.exception(e)
    }

}
