/*
 * Error consumer for the rename flow's local equip update; accept ignores every error.
 */
package com.netease.intelligent.hybrid.base

import io.reactivex.functions.Consumer

internal object DeviceNameErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
