/*
 * Consumer for a Unit result that ignores what it receives.
 */
package com.netease.intelligent.massage.modules.home

import io.reactivex.functions.Consumer

internal object GetDeviceDataDoneConsumer : Consumer<Unit> {
    override fun accept(t: Unit?) = Unit
}
