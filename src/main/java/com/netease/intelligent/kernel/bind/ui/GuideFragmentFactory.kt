/*
 * Returns a new WifiBindGuideFragment on every call, so callers never share one.
 */
package com.netease.intelligent.kernel.bind.ui

object GuideFragmentFactory : () -> WifiBindGuideFragment {
    override fun invoke(): WifiBindGuideFragment {
        return WifiBindGuideFragment()
    }
}
