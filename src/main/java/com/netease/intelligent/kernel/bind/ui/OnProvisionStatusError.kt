/*
 * Shared error consumer that silently discards failures from joining the device hotspot.
 */
package com.netease.intelligent.kernel.bind.ui

import io.reactivex.functions.Consumer

internal object OnProvisionStatusError : Consumer<Throwable> {

    override fun accept(error: Throwable) {
        // ignore
    }
}
