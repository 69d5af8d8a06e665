/*
 * Binds a Bluetooth scale from its QR code text. After phone sign-in, the location and Bluetooth
 * permissions, and Bluetooth on, HostEntry.showBind opens the scales bind screen for product 3
 * with a code carrying the scale's MAC id. The test confirms the screen is lit, presses bind, and
 * answers every registered LE scan with the device whose address MacAddressUtil derives from that
 * id. The bind screen must then finish with RESULT_OK and an Equip extra that matches the server's
 * only equip.
 */
package com.netease.intelligent.scales

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.view.View
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.app.modules.bind.MacAddressUtil
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.host.DeviceCard
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.scales.modules.bind.BindActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class ScalesBindTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh server; it is read at
     * the end to check the bound equip.
     */
    private val server = KernelTestSupport.start()

    @After
    fun tearDown() = ScalesTestSupport.tearDown()

    /** Job 1: the scale's QR code, the scale found over Bluetooth by the address in it, bound on the server. */
    @Test
    fun bindsTheScaleFoundByTheAddressInItsQrCode() {
        KernelTestSupport.phoneSignIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        ScalesTestSupport.enableBluetooth()
        val root = DeviceCard.home()
        // The product id 3 passed here is the one asserted on the server below.
        HostEntry.showBind(root, 3, "KREScales://${ScalesTestSupport.MAC_ID}")
        val bind = HostTestSupport.open(BindActivity::class.java)

        // "The screen is lit": then bind.
        assertFalse(bind.findViewById<View>(R.id.btn_bind).isEnabled)
        // Ticking the lit-screen confirmation is what enables the bind button, which was disabled
        // just above.
        bind.findViewById<View>(R.id.scales_lighted_up_screen).performClick()
        bind.findViewById<View>(R.id.btn_bind).performClick()
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        KernelTestSupport.waitFor { shadowOf(adapter).leScanCallbacks.isNotEmpty() }
        // The scanned device has the address derived from the id in the code, which is how the
        // bind screen can recognise it.
        val scale = adapter.getRemoteDevice(MacAddressUtil.id2MacAddress(ScalesTestSupport.MAC_ID))
        // toList copies the callbacks, so the loop does not walk a list that handling a scan
        // result might change.
        shadowOf(adapter).leScanCallbacks.toList().forEach { it.onLeScan(scale, -50, ByteArray(0)) }

        KernelTestSupport.waitFor { bind.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(bind).resultCode)
        val equip = shadowOf(bind).resultIntent.getSerializableExtra("equip") as Equip
        val onServer = server.equips().single().asJsonObject
        // The server's equip must match the returned one by id, carry product 3, and keep the MAC
        // id exactly as it appeared in the code.
        assertEquals(equip.id, onServer["id"].asString)
        assertEquals(3, onServer["productId"].asInt)
        assertEquals(ScalesTestSupport.MAC_ID, onServer["bluetoothMacAddr"].asString)
    }
}
