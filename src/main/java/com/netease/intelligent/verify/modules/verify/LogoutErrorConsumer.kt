/*
 * Error handler for the logout subscription that ignores the thrown error.
 */
package com.netease.intelligent.verify.modules.verify

import io.reactivex.functions.Consumer

internal object LogoutErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {}

}
