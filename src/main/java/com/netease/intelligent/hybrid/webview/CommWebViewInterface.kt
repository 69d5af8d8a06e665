package com.netease.intelligent.hybrid.webview

/**
 * A web page screen whose back button the page can switch through the bridge (ui/enableBackButton).
 */
interface CommWebViewInterface {
    fun enableBackButton(enable: Boolean)
}
