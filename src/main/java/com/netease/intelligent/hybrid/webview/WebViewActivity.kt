/*
 * Shows a JSBridgeWebView that loads a URL taken from the launching intent. The URL is loaded as a
 * GET, or as a POST when a body string is given, and the cache can be turned off for the load.
 * onCreate reads the extras, attaches the title, share and page-state listeners, then calls
 * startWebView. startWebView checks connectivity and, when offline, shows a no-network view with a
 * retry listener instead of loading. Bridge URLs and share taps go to Entry.go, and cookies are
 * synced both on create and on every resume.
 */
package com.netease.intelligent.hybrid.webview

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import code.solution.base.NetConnectivityState
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.widget.CustomRelativeLayout
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.hybrid.R

class WebViewActivity() : BaseActivity(), CommWebViewInterface {

  private var mUrl: String? = null
  private var mPostParam: String? = null
  private var mForbidCache = false
  /**
   * The last title the page reported. It is set again on page start and finish, so it replaces the
   * network-error title after a retry.
   */
  private var mCurTitle: String? = null

  private var mWebView: JSBridgeWebView? = null
  private var mRelativeLayout: CustomRelativeLayout? = null
  /**
   * Stays null until the page asks for a share button. hideShareButton does nothing, so once this
   * is set it stays set.
   */
  private var mShareUrl: String? = null
  private lateinit var mNetListener: View.OnClickListener

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_web_view)
    Hub.api(KernelApi::class).syncCookie()

    try {
      val intent = intent
      mUrl = intent.getStringExtra(ARG_URL)
      mPostParam = intent.getStringExtra(ARG_POST_PARAM)
      mForbidCache = intent.getBooleanExtra(ARG_FORBID_CACHE, false)
    } catch (e: Exception) {
      L.exception(e)
    }

    if (mUrl == null || mUrl == "") {
      finish()
    }

    mWebView = findViewById(R.id.webview) as JSBridgeWebView?
    mWebView!!.saveActivity(this)
    mWebView!!.setOnReceivedTitleListener(object : JSBridgeWebView.WebViewPageListener {
      override fun onTitleReceived(title: String) {
        mCurTitle = title
        setTitle(title)
      }

      override fun showShareButton(url: String) {
        mShareUrl = url
        invalidateOptionsMenu()
      }

      override fun hideShareButton() {}
    })
    mRelativeLayout = findViewById(R.id.root) as CustomRelativeLayout?
    mWebView!!.bindProgressView(mRelativeLayout!!)

    // One retry listener is passed to both the no-network view and the timeout error view. It
    // restarts loading only while mWebView exists, because onDestroy clears it.
    mNetListener = object : View.OnClickListener {
      override fun onClick(view: View?) {
        if (mWebView != null) {
          startWebView()
        }
      }
    }

    mWebView!!.setWebviewListener(object : JSBridgeWebView.WebViewListener {
      override fun onPageStart() {
        // Hides any error or no-network view still on screen, so the page shows again after a
        // retry.
        mRelativeLayout!!.hideCustomView()
        setTitle(mCurTitle)
      }

      override fun onPageFinished() {
        setTitle(mCurTitle)
      }

      override fun onReceiveError(errorCode: Int, description: String, failingUrl: String) {

      }

      override fun onTimeOut() {
        setTitle(R.string.network_error)
        if (isValid) {
          mWebView!!.stopLoading()
          mRelativeLayout!!.showErrorNetView(mNetListener)
        }

      }

      override fun onProgressChanged(newProgress: Int) {

      }

      override fun onHandleBridge(url: String): Int {
        // The Int that Entry.go returns is handed back to the web view unchanged.
        return Entry.go(this@WebViewActivity, url, true)
      }
    }
    )

    startWebView()
  }

  private fun startWebView() {
    if (NetConnectivityState.getInstance(this).isNetAvailable) {
      // Turning off the cache happens before the load call, so the request below already uses it.
      if (mForbidCache) {
        if (mWebView != null && mWebView!!.settings != null) {
          mWebView!!.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        }
      }
      // A non-empty body, for example "a=1&b=2", is sent as UTF-8 bytes through postUrl. A null or
      // empty body falls back to a plain loadUrl.
      if (mPostParam != null && mPostParam != "") {
        if (mUrl != null && mWebView != null) {
          mWebView!!.postUrl(mUrl!!, mPostParam!!.toByteArray())
        }
      } else {
        if (mUrl != null && mWebView != null) {
          mWebView!!.loadUrl(mUrl!!)
        }
      }
    } else {
      setTitle(R.string.no_net)
      mRelativeLayout!!.showNoNetView(mNetListener)
    }
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {

    menuInflater.inflate(R.menu.web_view, menu)
    return super.onCreateOptionsMenu(menu)
  }

  override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
    // Runs again after each invalidateOptionsMenu, so the share item appears once a share URL is
    // set.
    menu?.findItem(R.id.menu_share)?.isVisible = mShareUrl != null
    return super.onPrepareOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    if (item != null) {
      val id = item.getItemId()
      if (id == R.id.menu_refresh) {
        mWebView!!.reload()
        return true
      } else if (id == R.id.menu_share) {
        Entry.go(this, mShareUrl, false)
      }
    }

    return super.onOptionsItemSelected(item)
  }

  override fun onResume() {
    // Cookies are synced before the web view resumes.
    Hub.api(KernelApi::class).syncCookie()
    super.onResume()
    mWebView!!.resume()

  }

  override fun onBackPressed() {
    // Back first moves through the web history and leaves the activity only when there is none.
    if (mWebView!!.canGoBack()) {
      mWebView!!.goBack()
    } else {
      super.onBackPressed()
    }

  }

  override fun onDestroy() {

    try {
      mWebView!!.destroy()
      // Clearing the field makes the retry listener skip loading once the view is gone.
      mWebView = null
    } catch (e: Exception) {
      L.exception(e)
    }

    super.onDestroy()
  }

  override fun enableBackButton(enable: Boolean) {
    val actionBar = supportActionBar
    actionBar?.setDisplayHomeAsUpEnabled(enable)
  }

  companion object {

    /**
     * Intent extra keys read in onCreate. A missing post body is read as null and a missing cache
     * flag as false.
     */
    val ARG_URL = "url"
    val ARG_POST_PARAM = "postParam"
    val ARG_FORBID_CACHE = "forbidCache"
  }
}
