package com.netease.intelligent.sweeper.modules.home

import io.reactivex.functions.Consumer

internal class QuitZoneModeSuccess(
        val listener: SpecialControlListener
) : Consumer<Any> {
    /**
     * The panel is dismissed only after the quit request succeeds.
     */
    override fun accept(o: Any?) {
        listener.homeActivity.mSpecialControlView.dismiss()
    }
}
