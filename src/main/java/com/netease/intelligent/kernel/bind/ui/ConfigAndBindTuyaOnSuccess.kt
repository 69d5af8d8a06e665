/*
 * An Rx success consumer that takes the Unit result and does nothing.
 */
package com.netease.intelligent.kernel.bind.ui

import io.reactivex.functions.Consumer

internal object ConfigAndBindTuyaOnSuccess : Consumer<Unit> {
    override fun accept(t: Unit) {

    }
}
