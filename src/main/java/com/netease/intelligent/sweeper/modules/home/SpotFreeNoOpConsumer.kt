/*
 * Ignores any response wrapper, whatever its payload type, so the subscriber does nothing.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.model.ResponseWrapper
import io.reactivex.functions.Consumer

internal object SpotFreeNoOpConsumer : Consumer<ResponseWrapper<out Any>> {
    override fun accept(wrapper: ResponseWrapper<out Any>) {}
}
