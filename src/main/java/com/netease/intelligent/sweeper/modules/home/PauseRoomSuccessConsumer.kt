/*
 * Single shared success consumer that accepts any value, including null, and takes no action on
 * it.
 */
package com.netease.intelligent.sweeper.modules.home

import io.reactivex.functions.Consumer

internal object PauseRoomSuccessConsumer : Consumer<Any> {
    override fun accept(o: Any?) {
    }
}
