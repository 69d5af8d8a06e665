/*
 * Single shared success consumer for starting room cleaning that ignores any value it receives.
 */
package com.netease.intelligent.sweeper.modules.home

import io.reactivex.functions.Consumer

internal object StartRoomSuccessConsumer : Consumer<Any> {
    override fun accept(o: Any?) {
    }
}
