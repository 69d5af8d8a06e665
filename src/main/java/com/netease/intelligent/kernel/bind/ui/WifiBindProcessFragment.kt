/*
 * Wi-Fi binding progress page that shows a looping animation and a numeric progress label. Both
 * are optional views that may be absent from the layout. Show and hide changes start and stop the
 * animation through onHidden and onVisibleFromCache.
 */
package com.netease.intelligent.kernel.bind.ui

import android.widget.TextView
import com.netease.intelligent.base.util.bindOptionalView
import com.netease.intelligent.base.widget.AnimationView
import com.netease.intelligent.kernel.R

class WifiBindProcessFragment : BaseWifiBindProcessFragment() {

    private val anim by bindOptionalView<AnimationView>(R.id.kernel_bing_loading_anim)
    private val progress by bindOptionalView<TextView>(R.id.kernel_bing_loading_progress)

    override fun getLayoutRes(): Int {
        return R.layout.kernel_fragment_wifi_bind_process
    }

    override fun setProgress(value: Int?) {
        val v = view
        // Updates are skipped while the fragment has no view. A null value clears the label, and
        // 42 shows "42".
        if (v != null) {
            progress?.text = if (value == null) "" else value.toString()
        }
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        anim?.playAnimation()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            onHidden()
        } else {
            onVisibleFromCache()
        }
    }

    override fun onVisibleFromCache() {
        // The isVisible check keeps the animation from starting when the fragment is not actually
        // shown.
        if (isVisible) {
            anim?.playAnimation()
        }
    }

    override fun onHidden() {
        anim?.cancelAnimation()
    }
}
