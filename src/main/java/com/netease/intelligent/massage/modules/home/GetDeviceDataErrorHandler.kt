/*
 * Reports each throwable to the given logger's exception method and does nothing more.
 */
package com.netease.intelligent.massage.modules.home

import com.netease.intelligent.base.util.L

internal class GetDeviceDataErrorHandler(private val logger: L) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = logger.exception(throwable)
}
