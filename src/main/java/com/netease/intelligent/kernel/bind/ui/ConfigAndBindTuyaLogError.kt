/*
 * Passes each Throwable to the exception method of the given L instance, for places that take a
 * (Throwable) -> Unit handler.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L

class ConfigAndBindTuyaLogError(private val receiver: L) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) = receiver.exception(it)
}
