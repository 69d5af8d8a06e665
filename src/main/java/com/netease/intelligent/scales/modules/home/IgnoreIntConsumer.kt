/*
 * Rx consumer that receives Int values and does nothing with them.
 */
package com.netease.intelligent.scales.modules.home

import io.reactivex.functions.Consumer

object IgnoreIntConsumer : Consumer<Int> {
    override fun accept(t: Int?) {

    }
}
