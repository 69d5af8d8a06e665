/*
 * Guide page for Wi-Fi binding. On first display inside a WifiBindActivity, it replaces the next
 * button's text with the activity's confirm text when that text is not null or blank, and it
 * routes help taps to the activity's guide help.
 */
package com.netease.intelligent.kernel.bind.ui

import android.widget.TextView
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.kernel.R

class WifiBindGuideFragment: BaseBindGuideFragment() {

    private val mHelp by bindView<TextView>(R.id.kernel_bind_guide_help)

    override fun layoutRes(): Int {
        return R.layout.kernel_fragment_wifi_bind_guide
    }

    override fun onFirstVisible() {
        super.onFirstVisible()
        // Inside any other host activity, the button text and the help view keep their defaults.
        activity.let { activity ->
            if(activity is WifiBindActivity) {
                if (!activity.mConfirmButtonText.isNullOrBlank()) {
                    mNextBtn.text = activity.mConfirmButtonText
                }
                mHelp.setOnClickListener {
                    activity.showGuideHelp()
                }
            }
        }
    }
}
