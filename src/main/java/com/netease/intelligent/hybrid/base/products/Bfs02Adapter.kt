package com.netease.intelligent.hybrid.base.products

import android.content.Context
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType

/** Bridge host of product 29's device page. */
class Bfs02Adapter(adapterType: AdapterType, context: Context, jsBridgeWebView: JSBridgeWebView?) :
    ProductHostAdapter("bfs02", adapterType, context, jsBridgeWebView)
