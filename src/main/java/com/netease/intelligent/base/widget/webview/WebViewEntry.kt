/*
 * Connects a WebView's file-input request to FileChooserProxyActivity by writing the request into
 * that activity's companion fields and then starting it. Each overload first clears the callback
 * of the other kind, so the activity answers only the callback that was just set.
 */
package com.netease.intelligent.base.widget.webview

import android.net.Uri
import android.text.TextUtils
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.netease.intelligent.base.framework.BaseEntry

/**
 * WebView入口
 */
class WebViewEntry : BaseEntry() {

    companion object {
        fun showFileChooserForWebview(filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams) {
            FileChooserProxyActivity.filePathCallback = null
            var acceptType = fileChooserParams.acceptTypes
            if (acceptType.size == 1 && !TextUtils.isEmpty(acceptType[0]) && acceptType[0].contains(",")) {
                acceptType = acceptType[0].split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }
            FileChooserProxyActivity.acceptType = acceptType
            FileChooserProxyActivity.capture = fileChooserParams.isCaptureEnabled
            FileChooserProxyActivity.filePathCallbackL = filePathCallback
            FileChooserProxyActivity.fileChooserParams = fileChooserParams
            startActivity(FileChooserProxyActivity::class.java)
        }

        fun showFileChooserForWebview(filePathCallback: ValueCallback<Uri>, acceptType: String, capture: String?) {
            FileChooserProxyActivity.filePathCallbackL = null
            FileChooserProxyActivity.fileChooserParams = null
            if (!TextUtils.isEmpty(acceptType)) {
                // Same split as above. An empty acceptType gives an empty array, which the
                // activity treats as accepting everything.
                val typeArray = acceptType.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                FileChooserProxyActivity.acceptType = typeArray
            } else {
                FileChooserProxyActivity.acceptType = emptyArray()
            }
            // Only the capture values camera, camcorder and microphone turn capture on; null or
            // any other string leaves it off.
            FileChooserProxyActivity.capture = capture != null && (capture == "camera" || capture == "camcorder" || capture == "microphone")
            FileChooserProxyActivity.filePathCallback = filePathCallback
            startActivity(FileChooserProxyActivity::class.java)
        }
    }
}
