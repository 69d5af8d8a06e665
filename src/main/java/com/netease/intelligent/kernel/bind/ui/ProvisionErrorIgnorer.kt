/*
 * Swallows any Throwable it receives; nothing is logged or rethrown.
 */
package com.netease.intelligent.kernel.bind.ui

import io.reactivex.functions.Consumer

object ProvisionErrorIgnorer : Consumer<Throwable> {

    override fun accept(e: Throwable?) {
    }

}
