/*
 * Hosts a JSBridgeWebView that loads a URL taken from the intent, passes the page's bridge calls
 * to a list of bridge adapters, and lets those adapters restyle the toolbar, status bar and a
 * right-hand menu. onCreate reads intent extras and query parameters into fields, syncs cookies,
 * builds the views and adapters, and only then asks for the page to load, after a network check.
 * Bridge URLs are offered to each adapter in list order until one accepts. Back presses go first
 * to mWebBaseAdapter, then to the web history, then to the activity. Adapters are started in init
 * and closed in onDestroy.
 */
package com.netease.intelligent.hybrid.equip

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import code.solution.util.SystemBarTintManager
import code.solution.util.SystemUiUtil

import com.netease.intelligent.base.framework.AppConfig
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.ColorUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.StateListenerService
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.getDp
import com.netease.intelligent.base.util.xiaomi.XMUtil
import com.netease.intelligent.base.widget.AppBar
import com.netease.intelligent.base.widget.FlyProgressBar
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.hybrid.R
import com.netease.intelligent.hybrid.base.AboutPageAdapter
import com.netease.intelligent.hybrid.base.AppInfoAdapter
import com.netease.intelligent.hybrid.base.BleAdapter
import com.netease.intelligent.hybrid.base.BluetoothAdapter
import com.netease.intelligent.hybrid.base.BusinessAdapter
import com.netease.intelligent.hybrid.base.CommonCryptoAdapter
import com.netease.intelligent.hybrid.base.DeviceAdapter
import com.netease.intelligent.hybrid.base.FirmwareAdapter
import com.netease.intelligent.hybrid.base.InitializerAdapter
import com.netease.intelligent.hybrid.base.MapAdapter
import com.netease.intelligent.hybrid.base.NavigationAdapter
import com.netease.intelligent.hybrid.base.NetStatusAdapter
import com.netease.intelligent.hybrid.base.NetworkAdapter
import com.netease.intelligent.hybrid.base.RouterAdapter
import com.netease.intelligent.hybrid.base.UiAdapter
import com.netease.intelligent.hybrid.base.WebLocationAdapter
import com.netease.intelligent.hybrid.base.WifiBindAdapter
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.hybrid.equip.adapter.WebBaseAdapter
import com.netease.intelligent.hybrid.equip.adapter.WebRightMenuModel
import com.netease.intelligent.hybrid.webview.CommWebViewInterface

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WebEquipActivity : BaseActivity(), CommWebViewInterface {
    private val mWebView: JSBridgeWebView by bindView(R.id.webview)
    private val webEquipRoot: LinearLayout by bindView(R.id.web_equip_root)
    private val networkErrorImage: ImageView by bindView(R.id.network_error_image)
    private val networkErrorDesc: TextView by bindView(R.id.network_error_desc)
    private val networkErrorRetry: Button by bindView(R.id.network_error_retry)
    private val appbarDivider: View by bindView(R.id.appbar_divider)
    private val rightMenu: LinearLayout by bindView(R.id.web_equip_right_menu)
    private val loading: FlyProgressBar by bindView(R.id.web_equip_loading)

    /**
     * Remembers the last value given to enableBackButton so onStart can reapply it, since init
     * turns both home flags on unconditionally.
     */
    private var enableBackButton: Boolean = true

    private var mUrl: String? = null
    private var mTitle: String? = null
    private var mProductId: Int? = null
    private var mEquipId: String? = null
    /**
     * Order matters: onHandleBridge stops at the first adapter whose handle returns true, so an
     * earlier adapter shadows a later one for the same URL.
     */
    private val mWebAdapterList = ArrayList<BaseBridgeAdapter>()
    private var barBackgroundColor: Int? = null
    private var barFrontColor: Int? = null
    /**
     * Kept together with callBack so setNavigationBarTitleColor can rebuild the menu with the new
     * text colour.
     */
    private var rightMenuModels: List<WebRightMenuModel>? = null
    var mWebBaseAdapter: WebBaseAdapter? = null

    private var callBack: ((index: Int) -> Unit)? = null

    private val mTintManager: SystemBarTintManager by lazy {
        SystemBarTintManager(this)
    }

    /**
     * Defaults to 1, which is STATUS_BAR_MODE_LIGHT; the statusMode query parameter may replace
     * it.
     */
    private var statusMode: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_equip)
        initParams()
        // Called before startWebView issues the first load; onResume repeats it on every return to
        // the foreground.
        Hub.api(KernelApi::class).syncCookie()
        init()
        startWebView()
    }

    override fun onStart() {
        super.onStart()
        // Runs after onCreate, so a page that called enableBackButton(false) keeps the back arrow
        // hidden when the activity restarts.
        supportActionBar?.setDisplayHomeAsUpEnabled(enableBackButton)
        supportActionBar?.setDisplayShowHomeEnabled(enableBackButton)
    }

    private fun initParams() {
        // uri always wraps the raw extra, and the title, productId, barColor and statusMode
        // lookups below read from it even when mUrl was unwrapped.
        val url = intent.getStringExtra("url")
        val uri = Uri.parse(url)
        try {
            mUrl = if (url != null && url.startsWith("nitbridge")) {
                uri.getQueryParameter("url")
            } else {
                url
            }
        } catch (e: Throwable) {
            L.exception(e)
        }

        mTitle = intent.getStringExtra("title")
        // An empty or missing title extra falls back to the title query parameter; if both are
        // empty, the page's own title is used later.
        if (mTitle.isNullOrEmpty()) {
            mTitle = uri.getQueryParameter("title")
        }

        // productId is resolved in order: intent extra, then mUrl's query, then the outer uri's
        // query. For example, extra 0 and mUrl ending ?productId=12 gives 12. A non-numeric value
        // throws inside try and the previous value is kept.
        mProductId = intent.getIntExtra("productId", 0)
        if (mProductId == null || mProductId!! <= 0) {
            try {
                mProductId = Uri.parse(mUrl).getQueryParameter("productId")?.toInt()
            } catch (e: Throwable) {
            }
        }
        if (mProductId == null || mProductId!! <= 0) {
            try {
                mProductId = uri.getQueryParameter("productId")?.toInt()
            } catch (e: Throwable) {
            }
        }
        // Guarantees a non-null value, which the mProductId!! passed to BusinessAdapter in init
        // relies on.
        if (mProductId == null) {
            mProductId = 0
        }

        mEquipId = intent.getStringExtra("equipId")

        // An explicit barColor extra wins; otherwise the query value is parsed with or without a
        // leading "#", so "ff0000" becomes "#ff0000". An unparsable value is logged and leaves the
        // colour null.
        if (intent.hasExtra("barColor")) {
            barBackgroundColor = intent.getIntExtra("barColor", 0)
        } else {
            val colorStr = uri.getQueryParameter("barColor")
            colorStr?.let {
                try {
                    barBackgroundColor =
                        if (!colorStr.startsWith("#")) {
                            Color.parseColor("#$it")
                        } else {
                            Color.parseColor(it)
                        }
                } catch (e: IllegalArgumentException) {
                    L.exception(e)
                }
            }
        }

        // A missing or non-numeric statusMode keeps the current value instead of throwing.
        statusMode =
            uri.getQueryParameter("statusMode")?.toIntOrNull() ?: statusMode
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun init() {
        // Without a URL the activity finishes; returning here leaves the toolbar, adapters and
        // listeners unset.
        if (mUrl.isNullOrBlank()) {
            finish()
            return
        }
        title = mTitle
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Sets a light default status bar; setNavigationStatusBarMode at the end of init may
        // override it according to statusMode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.statusBarColor = resources.getColor(AppBar.COLOR_BACKGROUND_LIGHT, null)
            if (XMUtil.isMIUI()) {
                XMUtil.setStatusBarDarkMode(true, this)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, AppBar.COLOR_STATUS_BAR_LOLLIPOP)
        }

        mWebAdapterList.addAll(arrayOf(
                WebBaseAdapter(this, mWebView),
                UiAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView),
                BusinessAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView, mProductId!!),
                BluetoothAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView),
                BleAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView),
                FirmwareAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView),
                NetStatusAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView),
                AppInfoAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView),
                RouterAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView, mProductId, mEquipId),
                CommonCryptoAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView),
                WifiBindAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView),
                NetworkAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView),
                InitializerAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView, mEquipId, mProductId),
                AboutPageAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView),
                WebLocationAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView),
                DeviceAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView),
                MapAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView),
                NavigationAdapter(AdapterType.TYPE_WEBVIEW, this, mWebView)
        ))

        // Every adapter is started before the page can load, so bridge calls from the first page
        // find them ready.
        mWebAdapterList.forEach {
            it.start()
        }
        mWebView.saveActivity(this)
        mWebView.setOnReceivedTitleListener(object : JSBridgeWebView.WebViewPageListener {
            override fun onTitleReceived(title: String) {
                // An explicit title from the intent or query is never overwritten by the page's
                // title.
                if (mTitle.isNullOrEmpty()) {
                    setTitle(title)
                }
            }

            override fun showShareButton(url: String) {}
            override fun hideShareButton() {}
        })

        mWebView.setWebviewListener(object : JSBridgeWebView.WebViewListener {
            //首页计算加载进度
            var isFirstPage: Boolean = true

            override fun onReceiveError(errorCode: Int, description: String, failingUrl: String) {}
            // A timeout shows the error panel and stops loading; onPageStart hides the panel again
            // when a new load begins.
            override fun onTimeOut() {
                showNetWorkError()
                if (isValid)
                    mWebView.stopLoading()
            }
            override fun onPageStart() {
                hideNetWorkError()
            }

            override fun onPageFinished() {
            }

            // Only URLs with the app scheme are offered to adapters; any other URL, or one that no
            // adapter handles, yields CODE_UNKNOW_API.
            override fun onHandleBridge(url: String): Int {
                L.debug(TAG, "Request: url -> $url")
                if (url.startsWith(AppConfig.APP_SCHEME)) {
                    for (adapter in mWebAdapterList) {
                        if (adapter.handle(url, null)) {
                            return BaseEntry.CODE_OK
                        }
                    }
                }
                return BaseEntry.CODE_UNKNOW_API
            }

            override fun onProgressChanged(newProgress: Int) {
                if (isFirstPage) {
                    if (newProgress < 100) {
                        loading.visibility = View.VISIBLE
                        loading.playAnimation()
                    } else {
                        loading.visibility = View.GONE
                        loading.pauseAnimation()
                        isFirstPage = false
                    }
                }
            }

        })

        // Retry repeats the whole network check rather than reloading directly, so a still-offline
        // device shows the error again.
        networkErrorRetry.setOnClickListener {
            hideNetWorkError()
            startWebView()
        }

        // Applied last so the query or extra colour overrides the default status bar colour set
        // above.
        barBackgroundColor?.let {
            setNavigationBarColor(it)
        }
        setNavigationStatusBarMode(statusMode)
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

    /**
     * The network state is read on a new thread and handled on the main thread. When disconnected
     * it shows the error panel and emits nothing, so loadUrl is never called; errors in the chain
     * are only logged.
     */
    private fun startWebView() {
        StateListenerService.getNetwork()
                .subscribeOn(Schedulers.newThread())
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    if (!it.isConnected) {
                        showNetWorkError()
                        return@flatMap Observable.empty<String>()
                    }
                    return@flatMap Observable.just(mUrl)
                }
                .subscribe({
                    it?.run {
                        mWebView.loadUrl(it)
                    }
                }, {
                    L.exception(it)
                })
    }

    /**
     * Cookies are synced before super.onResume, then the WebView and mWebBaseAdapter are told
     * about the resume.
     */
    override fun onResume() {
        Hub.api(KernelApi::class).syncCookie()
        super.onResume()
        mWebView.resume()
        mWebBaseAdapter?.callResume()
    }

    override fun onBackPressed() {
        // If mWebBaseAdapter reports that the page intercepts back (interceptor(0)), the event
        // goes to the page through callMethod(0); otherwise the default back handling runs.
        if (mWebBaseAdapter?.interceptor(0)!!)
            mWebBaseAdapter?.callMethod(0)
        else onBackDirectly()
    }

    /**
     * Walks back through web history first, and leaves the activity only when there is none.
     */
    fun onBackDirectly() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        try {
            // The WebView is removed from its parent before destroy; any failure is logged so
            // super.onDestroy and the adapter close calls still run.
            val parent = mWebView.parent as ViewGroup
            parent.removeView(mWebView)
            mWebView.destroy()
        } catch (e: Exception) {
            L.exception(e)
        }

        super.onDestroy()
        // Adapters are closed after the WebView is destroyed and super.onDestroy has run.
        mWebAdapterList.forEach {
            it.close()
        }
    }


    /**
     * Paints the root, the status bar (Lollipop and later), the toolbar and the divider with one
     * colour so they read as one bar.
     */
    fun setNavigationBarColor(color: Int) {
        webEquipRoot.background = ColorDrawable(color)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = color
        }
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(color)
        appbarDivider.setBackgroundColor(color)
    }

    /**
     * On Marshmallow and later, mode 2 clears all system UI flags, giving light status bar icons,
     * and mode 1 sets the light-status-bar flag, giving dark icons; other values change nothing.
     * Below Marshmallow the mode is ignored and a fixed status bar colour is applied.
     */
    fun setNavigationStatusBarMode(mode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            when (mode) {
                STATUS_BAR_MODE_DARK -> {
                    val decorView = window.decorView
                    decorView.systemUiVisibility = 0
                    if (XMUtil.isMIUI()) {
                        XMUtil.setStatusBarDarkMode(false, this)
                    }
                }
                STATUS_BAR_MODE_LIGHT -> {
                    val decorView = window.decorView
                    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    if (XMUtil.isMIUI()) {
                        XMUtil.setStatusBarDarkMode(true, this)
                    }
                }
            }
        } else {
            SystemUiUtil.initSystemBar(this, ContextCompat.getColor(this, AppBar.COLOR_STATUS_BAR_LOLLIPOP), mTintManager)
        }
    }

    /**
     * Returns the previous state so a caller can restore it later.
     */
    fun keepScreenOn(keep: Boolean): Boolean {
        val lastState = webEquipRoot.keepScreenOn
        webEquipRoot.keepScreenOn = keep
        return lastState
    }

    /**
     * Tints whatever navigation icon the toolbar has now; when there is no icon nothing happens.
     */
    fun setNavigationBarBackIconColor(color: Int) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val upArrow = toolbar.navigationIcon
        upArrow?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * The colour is stored so that menu items created later get it. The menu is rebuilt only if
     * renderRightMenus has run before, which is when callBack is non-null.
     */
    fun setNavigationBarTitleColor(color: Int) {
        this.barFrontColor = color
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitleTextColor(color)
        if (null != callBack) {
            renderRightMenus(this.rightMenuModels, this.callBack!!)
        }
    }


    /**
     * Replaces the whole menu; a null list just clears it. Items are added from the last model to
     * the first, so index 0 is added last. Models with neither text nor icon are skipped, but the
     * others keep their original index, which is what the callback receives.
     */
    fun renderRightMenus(rightMenuModels: List<WebRightMenuModel>?, callBack: (index: Int) -> Unit) {
        rightMenu.removeAllViews()
        this.rightMenuModels = rightMenuModels
        this.callBack = callBack
        rightMenuModels?.let {
            for (i in rightMenuModels.size - 1 downTo 0) {
                val webRightMenuModel: WebRightMenuModel = rightMenuModels[i]
                if (webRightMenuModel.text.isNullOrEmpty() && webRightMenuModel.icon.isNullOrEmpty()) continue
                val view = createItem(i, webRightMenuModel, callBack)
                rightMenu.addView(view)
            }
        }
    }

    /**
     * Builds a TextView for text and an ImageView for an icon. When both are present the icon
     * overwrites the text view and gets a fixed 44dp square. Returns null only when both text and
     * icon are null, a case renderRightMenus filters out.
     */
    private fun createItem(index: Int, webRightMenuModel: WebRightMenuModel, callBack: (index: Int) -> Unit): View? {
        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        // Every item except index 0 gets a 5dp left margin.
        if (index != 0)
            layoutParams.leftMargin = UIUtils.dip2px(5)


        var view: View? = null

        webRightMenuModel.text?.let {
            val textView = TextView(this)
            textView.text = it
            textView.textSize = 18f
            textView.setPadding(getDp(10), 0, getDp(10), 0)
            view = textView
            // A per-item textColor, when non-empty, overrides the bar's front colour because it is
            // applied second.
            barFrontColor?.let {
                textView.setTextColor(it)
            }
            webRightMenuModel.textColor?.let {
                if (!it.isNullOrEmpty()) {
                    textView.setTextColor(ColorUtil.parseColor(it))
                }
            }
        }

        webRightMenuModel.icon?.let {
            val imageView = ImageView(this)
            UIUtils.loadImage(it, imageView)
            imageView.setPadding(getDp(10), getDp(10), getDp(10), getDp(10))
            view = imageView
            layoutParams.width = UIUtils.dip2px(44)
            layoutParams.height = UIUtils.dip2px(44)
        }

        // A disabled item keeps its click listener, but Android does not deliver clicks to a
        // disabled view.
        webRightMenuModel.disabled?.let {
            view?.isEnabled = !it
        }
        view?.layoutParams = layoutParams
        view?.setOnClickListener {
            callBack.invoke(index)
        }
        return view
    }

    /**
     * Stores the flag for onStart. Enabling also replaces the up indicator with the standard back
     * arrow tinted black; disabling only hides it.
     */
    override fun enableBackButton(enable: Boolean) {
        this.enableBackButton = enable
        supportActionBar?.setDisplayHomeAsUpEnabled(enable)
        supportActionBar?.setDisplayShowHomeEnabled(enable)
        if (enable) {
            val upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material)
            upArrow?.let {
                upArrow.setColorFilter(ContextCompat.getColor(this, android.R.color.black), PorterDuff.Mode.SRC_ATOP)
                supportActionBar?.setHomeAsUpIndicator(upArrow)
            }
        }
    }

    companion object {
        private const val TAG = "web_equip"

        private const val STATUS_BAR_MODE_LIGHT = 1
        private const val STATUS_BAR_MODE_DARK = 2
        /**
         * The url extra is stored undecoded; only the equipId lookup reads from the decoded form.
         * barColor is added only when non-null, which lets initParams use hasExtra to choose
         * between the extra and the query parameter.
         */
        fun buildIntent(context: Context, url: String, title: String?, productId: Int?, barColor: Int?): Intent {
            val uri = Uri.parse(Uri.decode(url))
            return Intent(context, WebEquipActivity::class.java).apply {
                putExtra("productId", productId)
                putExtra("url", url)
                putExtra("title", title)
                barColor?.let { putExtra("barColor", it) }
                putExtra("equipId", uri.getQueryParameter("equipId"))
            }
        }
    }

}
