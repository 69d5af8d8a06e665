/*
 * Shows one URL, taken from the launch intent, in a JS-bridge web view under a toolbar with a
 * light status bar. onCreate reads the URL and calls init, which closes the screen if the URL is
 * blank and otherwise sets up the retry button, toolbar and status bar. startWebView then checks
 * connectivity off the main thread and either loads the URL or reveals the error views. The retry
 * button hides those views and runs the same check again.
 */
package com.netease.intelligent.hybrid.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.StateListenerService
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.xiaomi.XMUtil
import com.netease.intelligent.base.widget.AppBar
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SimpleWebActivity : BaseActivity() {

  private val mWebView by bindView<JSBridgeWebView>(R.id.webview)
  private val networkErrorImage by bindView<ImageView>(R.id.network_error_image)
  private val networkErrorDesc by bindView<TextView>(R.id.network_error_desc)
  private val networkErrorRetry by bindView<Button>(R.id.network_error_retry)

  /**
   * Set once from the intent in onCreate, and read again on every retry.
   */
  private var mUrl: String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_web_view)
    mUrl = intent.getStringExtra(WebViewActivity.ARG_URL)
    init()
    startWebView()
  }

  private fun init() {
    val url = mUrl
    // A null or blank URL leaves nothing to show, so the activity closes.
    if (url.isNullOrBlank()) {
      finish()
      return
    }

    title = ""
    // The views are hidden first, so a second offline result shows them again and a success leaves
    // them hidden.
    networkErrorRetry.setOnClickListener {
      hideNetWorkError()
      startWebView()
    }
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)

    // From M on, the light-status-bar flag darkens the status icons against the light background,
    // and MIUI needs its own dark-mode call for the same effect. Lollipop only gets a colour.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
      window.statusBarColor =
        resources.getColor(AppBar.COLOR_BACKGROUND_LIGHT, null)
      if (XMUtil.isMIUI()) {
        XMUtil.setStatusBarDarkMode(true, this@SimpleWebActivity)
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.statusBarColor =
        ContextCompat.getColor(this, AppBar.COLOR_STATUS_BAR_LOLLIPOP)
    }
  }

  companion object {
    fun buildIntent(context: Context, url: String): Intent {
      Uri.parse(Uri.decode(url))
      val i = Intent(context, SimpleWebActivity::class.java)
      i.putExtra("url", url)
      return i
    }
  }

  private fun startWebView() {
    StateListenerService.getNetwork()
      .subscribeOn(Schedulers.newThread())
      .toObservable()
      .observeOn(AndroidSchedulers.mainThread())
      .flatMap {
        if (!it.isConnected) {
          showNetWorkError()
          Observable.empty<String>()
        } else {
          Observable.just(mUrl)
        }
      }.subscribe({
        // mUrl may be null, so the load only happens when a URL is present.
        it?.let {
          mWebView.loadUrl(it)
        }
      }, L::exception)
  }

  private fun showNetWorkError() {
    networkErrorImage.visibility = View.VISIBLE
    networkErrorDesc.visibility = View.VISIBLE
    networkErrorRetry.visibility = View.VISIBLE
  }

  private fun hideNetWorkError() {
    networkErrorImage.visibility = View.GONE
    networkErrorDesc.visibility = View.GONE
    networkErrorRetry.visibility = View.GONE
  }
}
