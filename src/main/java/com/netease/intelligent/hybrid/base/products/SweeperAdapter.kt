package com.netease.intelligent.hybrid.base.products

import android.content.Context
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType

/** Bridge host of products 9 and 26's device page. */
class SweeperAdapter(adapterType: AdapterType, context: Context, jsBridgeWebView: JSBridgeWebView?) :
    ProductHostAdapter("sweeper", adapterType, context, jsBridgeWebView)
