/*
 * Follows the Wi-Fi bind page's help into a Flutter container, then the container's bridge call
 * into a connection-test web page. After sign-in the test makes sure Hybrid is in the Hub, opens
 * WifiBindActivity through BindEntry, gives it an sn and calls showHelp. It then sends a nitbridge
 * URL on the global bridge channel, as Dart would, and checks that the WebViewActivity started
 * next carries the sn and product id in its URL.
 */
package com.netease.intelligent.kernel.bind

import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.components.hybrid.Hybrid
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.hybrid.flutter.FlutterContainerActivity
import com.netease.intelligent.hybrid.webview.WebViewActivity
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.bind.ui.WifiBindActivity
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 4: the bind page's help opens the help page, and the help page's network check opens the check page. */
@RunWith(AppTestRunner::class)
class WifiBindHelpTest {
    /**
     * Drops the bridge's answer, because only the activity the call starts is checked.
     */
    private val noReply = object : MethodChannel.Result {
        override fun success(result: Any?) = Unit
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = Unit
        override fun notImplemented() = Unit
    }

    @Test
    fun helpOpensTheHelpPageAndItsNetworkCheck() {
        KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        // The app's start installs the host with its Hybrid part; an earlier test may have taken it out.
        if (!Hub.isInstalled(Hybrid::class)) Hub.install(Hybrid::class)
        val app = RuntimeEnvironment.getApplication()
        BindEntry.configAndBindWifiEquip(app, 9, "Dev-AP-\\d+", "Dev-AP-xxxx", "127.0.0.1", 1,
                null, null, null, null, null)
        val bind = KernelTestSupport.launched(WifiBindActivity::class.java)
        // The sn is set directly since no device was scanned, and it is expected back as
        // sn=SN-HELP-1 in the page URL.
        bind.mEquipSn = "SN-HELP-1"
        bind.showHelp()

        val help = KernelTestSupport.launched(FlutterContainerActivity::class.java)
        val dart = help.flutterEngine!!.dartExecutor
        assertTrue(dart.dartCall(FlutterContainerActivity.Channel_Global_Bridge, "call",
                hashMapOf("url" to "nitbridge://wifi_bind/checkNet?callback=cb"), noReply))
        // The bridge starts the page through the main looper, so the test waits for the start
        // instead of reading it at once.
        KernelTestSupport.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val check = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, check.component!!.className)
        val url = check.getStringExtra(WebViewActivity.ARG_URL)!!
        // productId=9 is the id passed to configAndBindWifiEquip above, and the sn is the one set
        // on the page.
        assertTrue(url, url.contains("/html/connect-test/#/?") && url.contains("sn=SN-HELP-1&productId=9"))
    }
}
