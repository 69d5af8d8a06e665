/*
 * Closes the special control panel once the quit-spot request succeeds; the emitted value is
 * ignored.
 */
package com.netease.intelligent.sweeper.modules.home

import io.reactivex.functions.Consumer

internal class QuitSpotModeSuccess(
        val listener: HomeSpecialControlCallback
) : Consumer<Any> {
    override fun accept(o: Any?) {
        listener.homeActivity.mSpecialControlView.dismiss()
    }
}
