/*
 * Success handler for the logout subscription that ignores the returned response wrapper.
 */
package com.netease.intelligent.verify.modules.verify

import com.netease.intelligent.base.model.ResponseWrapper
import io.reactivex.functions.Consumer

internal object LogoutSuccessConsumer : Consumer<ResponseWrapper<Any>> {

    override fun accept(wrapper: ResponseWrapper<Any>) {}

}
