/*
 * Hands each throwable to L.exception, the same body as the other ListenDeviceDataErrorLogger
 * classes.
 */
package com.netease.intelligent.massage.modules.home

import com.netease.intelligent.base.util.L

internal class ListenDeviceDataErrorLoggerFifth : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        L.exception(throwable)
    }
}
