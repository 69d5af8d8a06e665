/*
 * Runs WifiBindActivity's Wi-Fi bind paths against the AppServer and devices run inside the test
 * process (SoftApDevice, MideaApDevice, TuyaActivatorStandIn, LocalDeviceMgr in pairing mode).
 * phoneAtHome puts the phone on a 2.4 GHz home network with one open device AP in scan range and
 * subscribes this test to EquipBindEvent. bindWith opens the page and drives the guide and
 * password steps. runUntil pumps the main looper and plays the phone's part whenever the app asks
 * to join another network. Each test checks the activity result, the server's equipment list or
 * the fail page it ends on. tearDown unregisters from EventBus and resets TuyaCloud.
 */
package com.netease.intelligent.kernel.bind

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.util.StateListenerService
import com.netease.intelligent.base.widget.CheckBox
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.bind.model.EquipBindEvent
import com.netease.intelligent.kernel.bind.ui.WifiBindActivity
import com.netease.intelligent.kernel.store.entry.Equip
import code.solution.widget.dialog.FlyPlainDialogActivity
import android.view.View
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.netease.intelligent.base.util.PrivacyLiveData
import com.netease.intelligent.hybrid.ali.AliIotManager
import com.netease.intelligent.kernel.auth.Auth
import com.tuya.smart.android.user.api.ILoginCallback
import com.tuya.smart.android.user.bean.User
import com.tuya.smart.home.sdk.TuyaActivatorStandIn
import com.tuya.smart.home.sdk.TuyaCloud
import com.tuya.smart.home.sdk.TuyaHomeSdk
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWifiInfo
import standin.AppServer
import standin.MideaApDevice
import standin.SoftApDevice
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
class WifiBindTest {
    /**
     * Runs once per test instance, so every test here begins signed out with an empty server.
     */
    private val server: AppServer = KernelTestSupport.start()
    private val app = RuntimeEnvironment.getApplication()
    private val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    /**
     * Filled by onBind only while this test is registered, from the end of phoneAtHome until
     * tearDown.
     */
    private val events = ArrayList<EquipBindEvent>()

    @Subscribe
    fun onBind(event: EquipBindEvent) {
        events.add(event)
    }

    /** The phone on its home 2.4G network, with the device's open soft AP in reach. */
    private fun phoneAtHome() {
        KernelTestSupport.phoneSignIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        wifi.isWifiEnabled = true
        // 2437 MHz is in the 2.4 GHz band, so the home network counts as 2.4G; bindWith later
        // waits for "Home" in tv_ssid.
        joined("Home", 2437)
        // One open AP, with no security flags in [ESS], whose SSID fits the "Dev-AP-\\d+" pattern
        // that bindWith passes.
        shadowOf(wifi).setScanResults(listOf(ScanResult().apply {
            SSID = "Dev-AP-1234"
            BSSID = "02:00:00:00:00:02"
            capabilities = "[ESS]"
            frequency = 2412
        }))
        Robolectric.buildService(StateListenerService::class.java).create()
        // Registered last, so events holds only what the bind posts.
        EventBus.getDefault().register(this)
    }

    /**
     * Only the SSID and frequency vary between joins; the BSSID and network id 1 stay fixed.
     */
    private fun joined(ssid: String, frequency: Int) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(info).setBSSID("02:00:00:00:00:01")
        shadowOf(info).setNetworkId(1)
        shadowOf(info).setFrequency(frequency)
        shadowOf(wifi).setConnectionInfo(info)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        // TuyaCloud is cleared after each test so the next one does not start with a session or
        // device from this test.
        TuyaCloud.reset()
    }

    /** Opens the bind page for the device, passes the guide and sends the home network's password. */
    private fun bindWith(device: SoftApDevice?, password: String, productId: Int = 9, port: Int? = device?.port(),
                         opened: (WifiBindActivity) -> Unit = {}): WifiBindActivity {
        // port is where the SoftApDevice listens. It defaults to null when no device is given, so
        // a test that needs a port with no device behind it passes one explicitly.
        BindEntry.configAndBindWifiEquip(app, productId, "Dev-AP-\\d+", "Dev-AP-xxxx", "127.0.0.1", port,
                null, null, null, null, null)
        val activity = KernelTestSupport.launched(WifiBindActivity::class.java)
        // opened runs right after the page is created and before the guide shows, so a test can
        // hook the page at that point.
        opened(activity)
        KernelTestSupport.waitFor { activity.findViewById<Button>(R.id.btn_next)?.isShown == true }
        activity.findViewById<CheckBox>(R.id.cb_check).performClick()
        activity.findViewById<Button>(R.id.btn_next).performClick()
        // Waits for the password step, which shows the phone's current SSID, "Home".
        KernelTestSupport.waitFor { activity.findViewById<TextView>(R.id.tv_ssid)?.text?.toString() == "Home" }
        activity.findViewById<EditText>(R.id.et_password).setText(password)
        // The password step's own btn_next is searched inside the last fragment's view, because
        // the guide's button in the activity has the same id.
        val next = activity.supportFragmentManager.fragments.last().requireView().findViewById<Button>(R.id.btn_next)
        next.performClick()
        return activity
    }

    /** Runs the main looper until [done], joining the network (soft AP or home) the app last asks the phone to. */
    private fun runUntil(done: () -> Boolean) {
        // Gets 120 s against waitFor's 20 s, since a bind switches networks several times.
        val end = System.currentTimeMillis() + 120_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Looks up the SSID of the network the app last enabled, in quotes, for example
            // "\"Dev-AP-1234\"". It is null when the app has asked for nothing.
            val asked = shadowOf(wifi).lastEnabledNetwork?.first?.let { id -> wifi.configuredNetworks.find { it.networkId == id }?.SSID }
            // The test rejoins only when the phone is elsewhere, so the connection info is not
            // reset on every pass.
            if (asked != null && wifi.connectionInfo.ssid != asked) {
                // "\"Dev-AP-1234\"" becomes joined("Dev-AP-1234", 2412), and "\"Home\"" becomes
                // joined("Home", 2437).
                joined(asked.removeSurrounding("\""), if (asked == "\"Home\"") 2437 else 2412)
            }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun bindsADeviceThroughItsSoftAp() {
        phoneAtHome()
        // use closes the device when the block ends, also when an assertion fails.
        SoftApDevice("SN-WIFI-1", "RV02", "Home", "secret123").use { device ->
            val activity = bindWith(device, "secret123")
            runUntil { activity.isFinishing }

            val equip = shadowOf(activity).resultIntent.getSerializableExtra(WifiBindActivity.RESULT_KEY_EQUIP) as Equip
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            assertEquals("SN-WIFI-1", equip.sn)
            assertEquals("SN-WIFI-1", server.equips().single().asJsonObject["sn"].asString)
            // Exactly one bind event was posted, and it reports success.
            assertTrue(events.single().bindSuccess)
        }
    }

    /** The bind's error paths: the device refuses the password or never answers, or the product is unknown. */
    @Test
    fun aWrongPasswordAsksAgainAndASilentDeviceEndsOnTheFailPage() {
        phoneAtHome()
        SoftApDevice("SN-WIFI-2", "RV02", "Home", "secret123").use { device ->
            val activity = bindWith(device, "wrong")
            // A refused password ends in a FlyPlainDialogActivity start; the test waits for that
            // intent before launching it.
            runUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == FlyPlainDialogActivity::class.java.name }
            val dialog = KernelTestSupport.launched(FlyPlainDialogActivity::class.java)
            assertEquals(app.getString(R.string.kernel_bind_setup_fail_password_error_title),
                    dialog.findViewById<TextView>(code.solution.widget.dialog.R.id.dialog_title).text.toString())
            dialog.mDialogOk.performClick()
            // Confirming the dialog takes the page back to its configure state, so the password
            // can be entered again.
            assertTrue(activity.isConfigure())
        }
        // A port is taken and its device closed right away, so nothing listens there: a device
        // that never answers.
        val silent = SoftApDevice("SN-WIFI-3", "RV02", "Home", "secret123")
        val port = silent.port()
        silent.close()
        // The first bind may have left the phone on the device AP; rejoining Home lets the next
        // page's password step appear.
        joined("Home", 2437)
        // Without a device the port is passed explicitly, so the page calls a port that has no
        // listener.
        val activity = bindWith(null, "secret123", port = port)
        // Ends on the communicate-fail view, and nothing is bound on the server.
        runUntil { activity.isConnectFail() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.communicate_fail_wrapper).visibility)
        assertTrue(server.equips().isEmpty())

        // A product the list lacks ends on the invalid-product dialog; the page, destroyed, hears no more events.
        shadowOf(app).clearNextStartedActivities()
        // Product 999 is one the product list lacks, so no port is needed.
        BindEntry.configAndBindWifiEquip(app, 999, "Dev-AP-\\d+", "Dev-AP-xxxx", "127.0.0.1", null,
                null, null, null, null, null)
        // The controller is kept so the page can be paused, stopped and destroyed below.
        val unknown = Robolectric.buildActivity(WifiBindActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        runUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == FlyPlainDialogActivity::class.java.name }
        assertEquals(app.getString(R.string.kernel_bind_product_invalid_title), KernelTestSupport.launched(FlyPlainDialogActivity::class.java)
                .findViewById<TextView>(code.solution.widget.dialog.R.id.dialog_title).text.toString())
        unknown.pause().stop().destroy()
        // Once destroyed, the page has left EventBus.
        assertFalse(EventBus.getDefault().isRegistered(unknown.get()))
    }

    /** Job 2, Tuya products: the Tuya session the app keeps, the activator pairing the device, then the bind. */
    @Test
    fun bindsATuyaDeviceThroughTheActivator() {
        phoneAtHome()
        PrivacyLiveData.value = true
        // Opens a Tuya session for the signed-in user's pid and ignores the callback's outcome.
        TuyaHomeSdk.getUserInstance().loginWithUid("86", Auth.user.pid.toString(), "kept", object : ILoginCallback {
            override fun onSuccess(user: User?) = Unit
            override fun onError(code: String?, error: String?) = Unit
        })
        // The activator will report TY-DEV-1, which becomes the equipment's sn.
        TuyaActivatorStandIn.pairingMode("TY-DEV-1")
        // The product arrives after the bar made its menu; on the guide, the mode switch still offers the soft AP mode.
        val held = TestScheduler()
        // Every io() scheduler now resolves to held, so io work the page starts while opening
        // waits until triggerActions.
        RxJavaPlugins.setIoSchedulerHandler { held }
        val activity = bindWith(null, "secret123", 41) { page ->
            RxJavaPlugins.setIoSchedulerHandler(null)
            // Advances the main looper 100 ms so the page builds its bar before the held work
            // delivers the product.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            held.triggerActions()
            KernelTestSupport.waitFor { page.findViewById<Button>(R.id.btn_next)?.isShown == true }
            val switch = page.findViewById<TextView>(R.id.change_mode)
            assertEquals(View.VISIBLE, switch.visibility)
            assertEquals(app.getString(R.string.kernel_bind_mode_soft_ap), switch.text.toString())
        }
        runUntil { activity.isFinishing }

        val equip = shadowOf(activity).resultIntent.getSerializableExtra(WifiBindActivity.RESULT_KEY_EQUIP) as Equip
        assertEquals("TY-DEV-1", equip.sn)
        assertEquals("TY-DEV-1", server.equips().single().asJsonObject["sn"].asString)
    }

    /** Job 2 via the vendor SDK (vender 2): the SDK's AP config names, queries and sets up the device, which comes online on the router. */
    @Test
    fun bindsAVendorSdkDeviceThroughItsAp() {
        phoneAtHome()
        // The MideaApDevice's SSID is the one in the phone's scan results, and it expects the home
        // network's credentials.
        MideaApDevice("SN-MD-1", "Dev-AP-1234", 0xAC, "Home", "secret123").use { device ->
            val activity = bindWith(null, "secret123", 42)
            runUntil { activity.isFinishing }

            val equip = shadowOf(activity).resultIntent.getSerializableExtra(WifiBindActivity.RESULT_KEY_EQUIP) as Equip
            // The sn comes from the device's id, which is 12 characters long.
            assertEquals(12, device.id().length)
            assertEquals(device.id(), equip.sn)
            assertEquals(device.id(), server.equips().single().asJsonObject["sn"].asString)
        }
    }

    /** Aliyun products: login, discovery, provisioning and the bind token run; the Aliyun cloud can't be reached, so the bind fails. */
    @Test
    fun anAliyunDeviceIsProvisionedAndItsUnreachableCloudBindEndsOnTheFailPage() {
        phoneAtHome()
        AliIotManager.init(app as AApplication)
        // LocalDeviceMgr will discover AL-DEV-1 of product AL01 and provision it onto Home.
        LocalDeviceMgr.pairingMode("AL01", "AL-DEV-1", "Home", "secret123")
        val activity = bindWith(null, "secret123", 43)
        runUntil { activity.isConnectFail() }

        assertTrue(LoginBusiness.isLogin())
        // This failure shows timeout_wrapper, not the communicate-fail view that the silent soft
        // AP device produced.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.timeout_wrapper).visibility)
        assertTrue(server.equips().isEmpty())
    }
}
