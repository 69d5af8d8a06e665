/*
 * Opens web pages through Entry.go and HybridApi and checks what each page loads and how it
 * answers bridge calls. The pages ask StateListenerService about the network, so each test first
 * starts that service with the network permissions it needs. The offline test clears the active
 * network before starting it. A bridge call reaches the page's WebViewClient as a navigation to a
 * nitbridge url. Its answer is read back as the last JavaScript the WebView ran, in the form
 * window.<callback>(json).
 */
package com.netease.intelligent.hybrid

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.StateListenerService
import com.netease.intelligent.components.hybrid.Hybrid
import com.netease.intelligent.components.hybrid.HybridApi
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.hybrid.equip.WebEquipActivity
import com.netease.intelligent.hybrid.webview.SimpleWebActivity
import com.netease.intelligent.hybrid.webview.WebViewActivity
import com.netease.intelligent.kernel.KernelTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Web pages opened through the router and the hybrid API, with the page's bridge calls. */
@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class HybridWebTest {
    /**
     * Read each time rather than stored, because Robolectric sets up a new application for each
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Every page in this file is expected to keep its WebView under this same id.
     */
    private fun Activity.web(): WebView = findViewById(R.id.webview)

    /** The app's network watcher, which the pages ask before loading. */
    private fun startNetworkWatcher() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.ACCESS_WIFI_STATE)
        // Only create() is run on the service. It is neither started nor bound.
        Robolectric.buildService(StateListenerService::class.java).create()
    }

    @Test
    fun entryOpensWebLinksAndRoutesBridgeLinks() {
        KernelTestSupport.start()
        startNetworkWatcher()
        val url = "https://example.com/help?x=1"
        // Entry.go is called without an activity, and Hybrid was not installed beforehand, yet
        // HybridApi is registered afterwards.
        assertEquals(BaseEntry.CODE_OK, Entry.go(url))
        assertTrue(Hub.isRegistered(HybridApi::class))
        val page = KernelTestSupport.launched(WebViewActivity::class.java)
        // The page loads the url as it was given, query included.
        assertEquals(url, shadowOf(page.web()).lastLoadedUrl)
        // Its share/refresh menu has a bar to stand in.
        assertTrue(page.supportActionBar!!.isShowing)

        // nitbridge links from a screen run natively: the router opens a web device page; unknown ones are refused.
        assertEquals(BaseEntry.CODE_OK, Entry.go(page as BaseActivity, "nitbridge://router/showWebView?url=https%3A%2F%2Fexample.com%2Fb&title=help"))
        val shown = KernelTestSupport.launched(WebEquipActivity::class.java)
        // The url is loaded some time after the launch, so this polls until one has been loaded.
        KernelTestSupport.waitFor { shadowOf(shown.web()).lastLoadedUrl != null }
        assertEquals("https://example.com/b", shadowOf(shown.web()).lastLoadedUrl)
        assertEquals("help", shown.title)
        // An unknown nitbridge host is refused with CODE_UNKNOW_API and nothing is opened.
        assertEquals(BaseEntry.CODE_UNKNOW_API, Entry.go(page, "nitbridge://nosuch/x"))
    }

    @Test
    fun equipmentAndSimplePagesOpenTheirUrlAndAnswerThePage() {
        KernelTestSupport.start()
        startNetworkWatcher()
        // Installing Hybrid registers HybridApi, which is asked for on the next line.
        Hub.install(Hybrid::class)
        val api = Hub.api(HybridApi::class)
        // The url is loaded with its equipId and barColor query left in place, and the title
        // becomes the activity's title.
        api.showWebEquip(app, "https://example.com/equip?equipId=E1&barColor=336699", "台灯", 15)
        val equip = KernelTestSupport.launched(WebEquipActivity::class.java)
        assertEquals("台灯", equip.title)
        KernelTestSupport.waitFor { shadowOf(equip.web()).lastLoadedUrl != null }
        assertEquals("https://example.com/equip?equipId=E1&barColor=336699", shadowOf(equip.web()).lastLoadedUrl)

        // The page's bridge call arrives as a navigation and is answered with window.<callback>(json).
        val client = shadowOf(equip.web()).webViewClient
        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(equip.web(), "nitbridge://webview/copy?string=abc&callback=copied"))
        // The answer is posted to the main looper, so the looper runs before the clipboard and the
        // script are read.
        ShadowLooper.idleMainLooper()
        assertEquals("abc", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        // A call that has no result gets only the code back, here window.copied({"code":0}).
        assertEquals("window.copied({\"code\":0})", shadowOf(equip.web()).lastEvaluatedJavascript)
        @Suppress("DEPRECATION")
        client.shouldOverrideUrlLoading(equip.web(), "nitbridge://ui/toast?type=1&message=ok&callback=toasted")
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(equip.web()).lastEvaluatedJavascript.startsWith("window.toasted({\"code\":0"))
        @Suppress("DEPRECATION")
        client.shouldOverrideUrlLoading(equip.web(), "nitbridge://navigation/stackChanged?isRoot=true&name=home&callback=stacked")
        ShadowLooper.idleMainLooper()
        // Only the callback prefix and a code of 0 are checked. On failure the message is the
        // whole script.
        shadowOf(equip.web()).lastEvaluatedJavascript.let { assertTrue(it, it.startsWith("window.stacked({") && "\"code\":0" in it) }
        // A host no adapter serves is answered as an adapter answers a call it doesn't know.
        @Suppress("DEPRECATION")
        client.shouldOverrideUrlLoading(equip.web(), "nitbridge://nosuch/any?callback=lost")
        ShadowLooper.idleMainLooper()
        // On a web page an unknown host is answered with -1, where the Flutter bridge answers -2.
        assertEquals("window.lost({\"code\":-1})", shadowOf(equip.web()).lastEvaluatedJavascript)

        // showSimpleWeb is given the equipment page as its context.
        api.showSimpleWeb(equip, "https://example.com/terms")
        val simple = KernelTestSupport.launched(SimpleWebActivity::class.java)
        assertEquals("https://example.com/terms", shadowOf(simple.web()).lastLoadedUrl)
    }

    @Test
    fun simplePageOfflineOffersRetryThatLoadsOnceOnline() {
        KernelTestSupport.start()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The connected network info is kept so that it can be put back later.
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // Cleared before the watcher starts, so the watcher's first reading is offline.
        connectivity.setActiveNetworkInfo(null)
        startNetworkWatcher()
        // Polls the watcher's network state, read with blockingGet, until it reports no
        // connection.
        KernelTestSupport.waitFor { !StateListenerService.getNetwork().blockingGet().isConnected }
        val page = Robolectric.buildActivity(SimpleWebActivity::class.java, SimpleWebActivity.buildIntent(app, "https://example.com/terms")).setup().get()
        val retry = page.findViewById<View>(R.id.network_error_retry)
        // Offline, the page shows its retry view instead of loading.
        KernelTestSupport.waitFor { retry.visibility == View.VISIBLE }

        connectivity.setActiveNetworkInfo(online)
        // The watcher learns of the change through a CONNECTIVITY_ACTION broadcast.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        KernelTestSupport.waitFor { StateListenerService.getNetwork().blockingGet().isConnected }
        // Once the watcher reports online, retry loads the url and hides the retry view.
        retry.performClick()
        KernelTestSupport.waitFor { shadowOf(page.web()).lastLoadedUrl == "https://example.com/terms" }
        assertEquals(View.GONE, retry.visibility)
    }
}
