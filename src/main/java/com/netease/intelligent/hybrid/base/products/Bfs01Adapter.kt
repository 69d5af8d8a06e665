package com.netease.intelligent.hybrid.base.products

import android.content.Context
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType

/** Bridge host of product 24's device page. */
class Bfs01Adapter(adapterType: AdapterType, context: Context, jsBridgeWebView: JSBridgeWebView?) :
    ProductHostAdapter("bfs01", adapterType, context, jsBridgeWebView)
