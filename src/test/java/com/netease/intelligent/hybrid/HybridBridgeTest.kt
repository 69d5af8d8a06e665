/*
 * Drives FlutterContainerActivity's global bridge channel as Dart would, and checks the JSON
 * replies the container sends back. The file-level bridge helper adds a callback name to a
 * nitbridge url and sends the url as a "call" on the channel. It then waits until the container
 * invokes a method of that name and parses that method's argument as {"code","result"}. replies
 * counts those invocations, so a test can show that a callback was answered exactly once. Each
 * test starts the kernel, usually signs in, and opens a device page built by FlutterEntry or
 * launched from a card. It then checks the answer of each host family, the error codes for bad or
 * unknown calls, and the route and plug-ins the page opens with.
 */
package com.netease.intelligent.hybrid

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.components.sweeper.Sweeper
import com.netease.intelligent.host.DeviceCard
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.hybrid.flutter.FlutterContainerActivity
import com.netease.intelligent.hybrid.flutter.FlutterEntry
import com.netease.intelligent.hybrid.flutter.plugin.bhr.BHRCamera
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.modules.setting.SettingActivity
import com.netease.intelligent.sweeper.modules.setting.SettingEntry
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** A Dart call's reply that is not looked at. */
internal val noReply = object : MethodChannel.Result {
    // Dart's side of the reply is ignored. The container's answers are read back from the channel
    // with received() instead.
    override fun success(result: Any?) = Unit
    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = Unit
    override fun notImplemented() = Unit
}

/**
 * Counter for default callback names, shared by every test in this file, so each bridge call
 * without an explicit name gets a fresh one such as cb1, then cb2.
 */
private var seq = 0

/** Sends one bridge url from Dart and returns the reply, as {"code","result"}. */
internal fun FlutterContainerActivity.bridge(url: String, cb: String = "cb${++seq}"): JSONObject {
    // The engine exists once the activity has been set up. Otherwise the !! fails the test.
    val dart = flutterEngine!!.dartExecutor
    val full = url + (if ('?' in url) "&" else "?") + "callback=$cb"
    // The call must be accepted by the channel before there is any point waiting for its answer.
    assertTrue(dart.dartCall(FlutterContainerActivity.Channel_Global_Bridge, "call", hashMapOf("url" to full), noReply))
    // The answer may arrive later than the call, so this polls until an invocation named after the
    // callback appears.
    KernelTestSupport.waitFor { dart.received(FlutterContainerActivity.Channel_Global_Bridge).any { it.method == cb } }
    // Takes the last answer under that name. Its argument is a JSON string and is parsed as it is.
    return JSONObject(dart.received(FlutterContainerActivity.Channel_Global_Bridge).last { it.method == cb }.arguments as String)
}

/** Dart's calls on the global bridge channel of a Flutter device page, answered through invokeMethod. */
@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class HybridBridgeTest {
    /**
     * A device whose id, sn and name all come from the product id, so productId 15 gives id E15
     * and sn SN-15.
     */
    private fun equip(productId: Int) = Equip().apply { id = "E$productId"; sn = "SN-$productId"; name = "设备$productId"; this.productId = productId }
    private fun product(id: Int) = Product().apply { this.id = id; name = "产品$id" }

    /**
     * The intent is given to the activity before setup() takes it through create, start and
     * resume.
     */
    private fun open(intent: Intent): ActivityController<FlutterContainerActivity> =
        Robolectric.buildActivity(FlutterContainerActivity::class.java, intent).setup()

    /**
     * Counts how many times the container has answered the given callback, so a second answer
     * would be caught.
     */
    private fun FlutterContainerActivity.replies(cb: String) =
        flutterEngine!!.dartExecutor.received(FlutterContainerActivity.Channel_Global_Bridge).count { it.method == cb }

    @Test
    fun eachHostFamilyAnswersAndAnUnknownHostGetsMinusTwo() {
        // The kernel is started and a phone account signed in before the page is opened, because
        // some of the hosts below answer with the user's data.
        KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        val page = open(FlutterEntry.buildEquipmentHomeIntent(equip(15), product(15), "/15")).get()

        // Most calls below check only a code of 0 or one field of the result. The device values
        // come from the equip(15) and product(15) the page was opened with.
        assertEquals(0, page.bridge("nitbridge://ui/toast?type=1&message=ok").getInt("code"))
        assertEquals(15, page.bridge("nitbridge://business/extEquipInfo").getJSONObject("result").getInt("productId"))
        val me = page.bridge("nitbridge://business/getUserInfo")
        // The user id in the reply is the signed-in user's pid, and birthday is expected as an
        // empty string rather than a missing key.
        assertEquals(com.netease.intelligent.kernel.auth.Auth.user.pid, me.getJSONObject("result").getLong("id"))
        assertEquals("", me.getJSONObject("result").getString("birthday"))
        // This test never switches the adapter on, so Bluetooth is reported as closed.
        assertFalse(page.bridge("nitbridge://bluetooth/isOpen").getJSONObject("result").getBoolean("isOpen"))
        assertEquals(0, page.bridge("nitbridge://ble/isOpen").getInt("code"))
        // Checks only that the file host took the call. A code of -2 would mean the call was
        // refused or unknown.
        assertTrue(page.bridge("nitbridge://file/exist?url=http%3A%2F%2F127.0.0.1%2Ffw.bin").getInt("code") != -2)
        assertEquals(0, page.bridge("nitbridge://net/status").getInt("code"))
        assertEquals(0, page.bridge("nitbridge://network/status").getInt("code"))
        assertEquals(0, page.bridge("nitbridge://appInfo/checkNotificationCapacity").getInt("code"))
        assertEquals(0, page.bridge("nitbridge://router/openInBrowser?url=https%3A%2F%2Fexample.com").getInt("code"))
        assertEquals(0, page.bridge("nitbridge://CommonCrypto/aesEncrypt?input=abc").getInt("code"))
        assertEquals(0, page.bridge("nitbridge://wifi_bind/checkNet").getInt("code"))
        assertTrue(page.bridge("nitbridge://initializer/appMode").getJSONObject("result").has("isOnline"))
        // orientation=3 is expected to set the activity to landscape, as the next line checks.
        assertEquals(0, page.bridge("nitbridge://device/rotate?orientation=3").getInt("code"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.requestedOrientation)
        // Looking up the location is expected to give a result whose success flag is false, rather
        // than an error code.
        assertFalse(page.bridge("nitbridge://location/getLocation").getJSONObject("result").getBoolean("success"))
        // No map app is installed, so the vendor list v is empty.
        assertEquals(0, page.bridge("nitbridge://map/getVendors").getJSONObject("result").getJSONArray("v").length())
        assertEquals(0, page.bridge("nitbridge://permission/notificationCanUse").getInt("code"))
        // The setting host reads the device name from the equipment the page was opened with.
        assertEquals("设备15", page.bridge("nitbridge://setting/config").getJSONObject("result").getString("deviceName"))

        // native: the page registers, then the container pushes an event to it.
        page.flutterEngine!!.dartExecutor.dartCall(FlutterContainerActivity.Channel_Global_Bridge, "call",
            hashMapOf("url" to "nitbridge://native/request?enable=true&callback=push"), noReply)
        // callNativeRequest passes the map to the callback that registered through native/request.
        // One answer under push shows the event reached the page once.
        page.callNativeRequest(mapOf("e" to "GoFamilyManagerRoot"))
        assertEquals(1, page.replies("push"))

        // Unknown hosts, and a known host refusing the call, answer -2 with no result.
        val unknown = page.bridge("nitbridge://nosuch/any")
        // The code is -2 and there is no result at all.
        assertEquals(-2, unknown.getInt("code"))
        assertTrue(unknown.isNull("result"))
        // An empty input answers -2 once, not -2 and then 0.
        assertEquals(-2, page.bridge("nitbridge://CommonCrypto/aesEncrypt", "empty").getInt("code"))
        // Runs any answer that was posted late, so that a second answer under the same callback
        // would be counted.
        ShadowLooper.idleMainLooper()
        assertEquals(1, page.replies("empty"))
    }

    /** A scan that connectDevice took over with its connection still ends on stopDevicesDiscovery. */
    @Test
    fun stoppingTheScanReachesTheScanAConnectTookOver() {
        KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        val app = RuntimeEnvironment.getApplication()
        // Granting location and the Bluetooth scan and connect permissions keeps the discovery and
        // connect calls from being refused for lack of them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // The adapter is switched on before the page starts its scan.
        shadowOf(adapter).setEnabled(true)
        val page = open(FlutterEntry.buildEquipmentHomeIntent(equip(15), product(15), "/15")).get()
        assertEquals(0, page.bridge("nitbridge://bluetooth/startDevicesDiscovery").getInt("code"))
        val device = adapter.getRemoteDevice("A1:B2:C3:D4:E5:F6")
        // Feeds one advertisement, at RSSI -40 with an empty scan record, to the LE scan callback
        // the page registered, so the page knows the device before connectDevice names it.
        shadowOf(adapter).singleLeScanCallback.onLeScan(device, -40, ByteArray(0))
        // Lets the work posted by the scan result run before connectDevice is sent.
        ShadowLooper.idleMainLooper()
        // The link is never made here, so its reply is not waited for.
        assertTrue(page.flutterEngine!!.dartExecutor.dartCall(FlutterContainerActivity.Channel_Global_Bridge, "call",
            hashMapOf("url" to "nitbridge://bluetooth/connectDevice?bluetoothId=${device.address}&callback=link"), noReply))
        assertEquals(0, page.bridge("nitbridge://bluetooth/stopDevicesDiscovery").getInt("code"))
        // No LE scan callback is left registered, so the scan stopped even though connectDevice
        // had taken it over.
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
    }

    @Test
    fun containerOpensTheBuiltRouteWithProductAdaptersAndPlugins() {
        KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        // The Wi-Fi camera's card on the home screen opens its Flutter page.
        val camera = EquipPresenter[17].bindEquip(Equip().apply { name = "可视洁面仪"; sn = "SN-BHR-1234" }).await()
        DeviceCard.home()
        // Opening the device from its card starts an intent. The page below is built from that
        // same intent.
        HostEntry.showEquipHome(camera.id)
        val controller = open(HostTestSupport.startedIntent(FlutterContainerActivity::class.java))
        val page = controller.get()
        // The first route is the product id after a slash, as with "/15" above.
        assertEquals("/17", page.flutterEngine!!.navigationChannel.routes[0])
        // The camera texture plug-in is attached for product 17, and the bhr adapter hands its id to Dart.
        val textureId = page.bridge("nitbridge://bhr/initCamera").getJSONObject("result").getLong("textureId")
        // The texture id given to Dart must be the id of the surface BHRCamera holds while the
        // page is alive.
        assertEquals(BHRCamera.BHRCameraSurface!!.id(), textureId)
        // A pushed route becomes the last route on the navigation channel.
        page.pushRoute("/sweeper_about")
        assertEquals("/sweeper_about", page.flutterEngine!!.navigationChannel.routes.last())
        controller.pause().stop().destroy()
        // Destroying the page releases the camera surface, which then reads null.
        assertNull(BHRCamera.BHRCameraSurface)
        // Closes the card opened above before the next page is opened.
        DeviceCard.close()

        // A user-info page gets the userInfo host with what it was asked for.
        val collect = open(FlutterEntry.buildUserInfoCollectingIntent(1, true)).get()
        assertEquals("/user_collect", collect.flutterEngine!!.navigationChannel.routes[0])
        val config = collect.bridge("nitbridge://userInfo/config").getJSONObject("result")
        assertEquals(1, config.getInt("requiredUserInfo"))
        assertNotNull(config.get("isRequired"))
        // Info that isn't json, or has a value of the wrong type, answers -2 once and saves nothing.
        assertEquals(-2, collect.bridge("nitbridge://userInfo/completion?info=%7Bbad").getInt("code"))
        // This info decodes to {"gender":"x"}, whose gender value has a type the host does not
        // accept.
        assertEquals(-2, collect.bridge("nitbridge://userInfo/completion?info=%7B%22gender%22%3A%22x%22%7D", "typed").getInt("code"))
        // Gives a late second answer time to arrive: a short sleep for background work, then the
        // main looper runs, and only then are the answers under typed counted.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(1, collect.replies("typed"))
    }

    @Test
    fun callsMissingOrWrongParametersAnswerMinusTwoAndMissingAppsMinusSix() {
        KernelTestSupport.start()
        val page = open(FlutterEntry.buildEquipmentHomeIntent(equip(15), product(15), "/15")).get()
        // openInBrowser without its url parameter is refused with -2, while jumpToAppSetting needs
        // no parameters and answers 0.
        assertEquals(-2, page.bridge("nitbridge://router/openInBrowser").getInt("code"))
        assertEquals(0, page.bridge("nitbridge://router/jumpToAppSetting").getInt("code"))
        // enableScreenLock without parameters is refused with -2.
        assertEquals(-2, page.bridge("nitbridge://device/enableScreenLock").getInt("code"))
        // vdr=3 is refused as a parameter error. vdr=1 passes that check and then fails with -6 on
        // the next line.
        assertEquals(-2, page.bridge("nitbridge://map/openMap?lat=30.2&lng=120.1&vdr=3").getInt("code"))
        // Neither map app is installed, so nothing can open the route.
        assertEquals(-6, page.bridge("nitbridge://map/openMap?lat=30.2&lng=120.1&vdr=1").getInt("code"))
        // There is no product 99, so its page has none loaded to bind with.
        val unknownProduct = open(FlutterEntry.buildEquipmentHomeIntent(equip(99), product(99), "/99")).get()
        assertEquals(-2, unknownProduct.bridge("nitbridge://business/bindEquip?sn=SN-1").getInt("code"))
    }

    @Test
    fun sweeperAboutPageAsksForTheDeviceInfo() {
        KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        // The sweeper settings are set to product 9 before its device is bound and the Sweeper
        // component is installed.
        SweeperConfig.productId = 9
        val robot = EquipPresenter[9].bindEquip(Equip().apply { name = "扫地机"; sn = "SN-RV" }).await()
        Hub.install(Sweeper::class)
        // Makes the bound robot the sweeper's current device, which the about page is expected to
        // report.
        SweeperManager.get().focusEquip(robot)
        // The about row of the robot's settings opens the page, which stays above the settings.
        SettingEntry.showSetting(RuntimeEnvironment.getApplication())
        // Clicks the about row on the settings screen that was just launched, and that click opens
        // the Flutter container.
        KernelTestSupport.launched(SettingActivity::class.java).findViewById<android.view.View>(com.netease.intelligent.sweeper.R.id.ti_about).performClick()
        val page = KernelTestSupport.launched(FlutterContainerActivity::class.java)
        val info = page.bridge("nitbridge://aboutPage/info").getJSONObject("result")
        assertEquals("SN-RV", info.getString("deviceSN"))
        assertEquals("1.0.8", info.getString("firmwareVersion"))
        // Removes the Sweeper component installed above.
        Hub.uninstall(Sweeper::class)
    }
}
