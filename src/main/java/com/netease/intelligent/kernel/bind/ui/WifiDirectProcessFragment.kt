/*
 * Wi-Fi direct variant of the binding progress page. It has the same animation lifecycle as the
 * bind page, but uses its own layout and has no progress label.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.bindOptionalView
import com.netease.intelligent.base.widget.AnimationView
import com.netease.intelligent.kernel.R

class WifiDirectProcessFragment : BaseWifiBindProcessFragment() {

    private val anim by bindOptionalView<AnimationView>(R.id.kernel_bing_loading_anim)

    override fun getLayoutRes(): Int {
        return R.layout.kernel_fragment_wifi_direct_process
    }

    /**
     * Progress values are ignored, since no progress label is bound for this layout.
     */
    override fun setProgress(value: Int?) {

    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        anim?.playAnimation()
    }

    /**
     * Hiding cancels the animation and showing again replays it, so a hidden fragment does not
     * keep animating.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            onHidden()
        } else {
            onVisibleFromCache()
        }
    }

    override fun onVisibleFromCache() {
        if (isVisible) {
            anim?.playAnimation()
        }
    }

    override fun onHidden() {
        anim?.cancelAnimation()
    }
}
