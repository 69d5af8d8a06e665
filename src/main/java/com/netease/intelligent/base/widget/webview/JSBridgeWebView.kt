package com.netease.intelligent.base.widget.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.netease.intelligent.base.framework.AppConfig
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.widget.CustomRelativeLayout
import java.lang.ref.WeakReference

/**
 * The web view the hybrid pages run in. A page calls the app by loading an `nitbridge://` url,
 * which goes to [WebViewListener.onHandleBridge] instead of loading; the app answers by
 * [executeJS], and a call it returns a code other than OK for is answered with that code. Titles, load progress, errors and a load timeout go to the listeners, and
 * `<input type=file>` opens the app's file chooser.
 */
open class JSBridgeWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LollipopFixedWebView(context, attrs, defStyleAttr) {

    interface WebViewPageListener {
        fun onTitleReceived(title: String)
        fun showShareButton(url: String)
        fun hideShareButton()
    }

    interface WebViewListener {
        fun onPageStart()
        fun onPageFinished()
        fun onReceiveError(errorCode: Int, description: String, failingUrl: String)
        fun onTimeOut()
        fun onProgressChanged(newProgress: Int)
        fun onHandleBridge(url: String): Int
    }

    private var activityRef: WeakReference<Activity>? = null
    private var progressView: CustomRelativeLayout? = null
    private var pageListener: WebViewPageListener? = null
    private var webviewListener: WebViewListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private val timeout = Runnable { webviewListener?.onTimeOut() }

    init {
        @SuppressLint("SetJavaScriptEnabled")
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = BridgeClient()
        webChromeClient = ChromeClient()
    }

    fun saveActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    /** [layout] shows a loading mask while a page loads. */
    fun bindProgressView(layout: CustomRelativeLayout) {
        progressView = layout
    }

    fun setOnReceivedTitleListener(listener: WebViewPageListener?) {
        pageListener = listener
    }

    fun setWebviewListener(listener: WebViewListener?) {
        webviewListener = listener
    }

    /** Runs [script] in the page, on the main thread. */
    fun executeJS(script: String) {
        handler.post { evaluateJavascript(script, null) }
    }

    fun resume() {
        onResume()
        resumeTimers()
    }

    override fun destroy() {
        handler.removeCallbacks(timeout)
        super.destroy()
    }

    private inner class BridgeClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            handle(request.url.toString())

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handle(url)

        private fun handle(url: String): Boolean {
            if (!url.startsWith(AppConfig.APP_SCHEME)) return false
            val code = webviewListener?.onHandleBridge(url) ?: return true
            // A call no adapter took is answered as an adapter answers one it doesn't know.
            val callback = Uri.parse(url).getQueryParameter("callback")
            if (code != BaseEntry.CODE_OK && callback != null && CALLBACK_NAME.matches(callback)) executeJS("window.$callback({\"code\":$code})")
            return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            handler.removeCallbacks(timeout)
            handler.postDelayed(timeout, TIMEOUT_MS)
            progressView?.showLoading()
            if (url.startsWith("http")) pageListener?.showShareButton(url) else pageListener?.hideShareButton()
            webviewListener?.onPageStart()
        }

        override fun onPageFinished(view: WebView, url: String) {
            handler.removeCallbacks(timeout)
            progressView?.hideLoading()
            webviewListener?.onPageFinished()
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) {
                webviewListener?.onReceiveError(error.errorCode, error.description.toString(), request.url.toString())
            }
        }
    }

    private inner class ChromeClient : WebChromeClient() {

        override fun onReceivedTitle(view: WebView, title: String?) {
            pageListener?.onTitleReceived(title ?: "")
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            webviewListener?.onProgressChanged(newProgress)
        }

        override fun onShowFileChooser(
            webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams
        ): Boolean {
            WebViewEntry.showFileChooserForWebview(filePathCallback, fileChooserParams)
            return true
        }
    }

    companion object {
        private const val TIMEOUT_MS = 20_000L
        /** A JavaScript callback name: identifiers joined by dots, nothing that could run as code. */
        internal val CALLBACK_NAME = Regex("""^[A-Za-z_$][\w$]*(\.[A-Za-z_$][\w$]*)*$""")
    }
}
