/*
 * Wraps WifiBindActivity.handleError as a plain function for use as an error callback.
 */
package com.netease.intelligent.kernel.bind.ui

internal class HandleErrorReference(
    private val receiver: WifiBindActivity
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        receiver.handleError(error)
    }
}
