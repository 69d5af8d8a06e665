/*
 * Binds a massage chair through the kernel's Bluetooth binding screen once the Massage component
 * is installed. The test signs in, grants Bluetooth and location permissions, turns the shadow
 * adapter on, then calls MassageApi.showBind. Product 99 starts nothing, while product 7 opens
 * BluetoothBindActivity with the carry guide animation. After the check box is ticked and next is
 * pressed, the screen starts a scan. The test feeds one device into that scan, clicks the device
 * in the list, and waits for the activity to finish with the equipment bound on the server as
 * product 7. After each test, tearDown resets MassageTestSupport's shared state.
 */
package com.netease.intelligent.massage

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.components.massage.Massage
import com.netease.intelligent.components.massage.MassageApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.host.modules.EquipComponentManager
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.bind.ui.BluetoothBindActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothDevice

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class MassageBindTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = MassageTestSupport.tearDown()

    @Test
    fun bindsTheCarryChairThroughTheKernelsBluetoothBinding() {
        val server = KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        // As HostEntry.showBind installs a product's component.
        EquipComponentManager.install(Massage::class)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)

        // An unknown product opens nothing.
        Hub.api(MassageApi::class).showBind(app, 99, null, null)
        // peek leaves the started-activity queue untouched, so the start for product 7 below is
        // the one launched.
        assertNull(shadowOf(app).peekNextStartedActivity())

        Hub.api(MassageApi::class).showBind(app, 7, null, null)
        val activity = KernelTestSupport.launched(BluetoothBindActivity::class.java)
        assertEquals("bind_guide_carry", activity.intent.getStringExtra(BluetoothBindActivity.PARAM_GUIDE_ANIMATION_NAME))
        KernelTestSupport.waitFor { activity.findViewById<Button>(com.netease.intelligent.kernel.R.id.btn_next)?.isShown == true }
        assertTrue(activity.findViewById<View>(com.netease.intelligent.kernel.R.id.av_animation).isShown)
        activity.findViewById<View>(com.netease.intelligent.kernel.R.id.cb_check).performClick()
        activity.findViewById<Button>(com.netease.intelligent.kernel.R.id.btn_next).performClick()

        // The screen registers its scan callback asynchronously; singleLeScanCallback below
        // expects exactly one.
        KernelTestSupport.waitFor { shadowOf(adapter).leScanCallbacks.isNotEmpty() }
        val chair = ShadowBluetoothDevice.newInstance(MassageTestSupport.MAC).also { shadowOf(it).setName("Magic Touch V1") }
        // The arguments are the device, an RSSI of -40 and an empty scan record, as in
        // BluetoothAdapter.LeScanCallback.
        shadowOf(adapter).singleLeScanCallback.onLeScan(chair, -40, ByteArray(0))
        val list = activity.findViewById<RecyclerView>(com.netease.intelligent.kernel.R.id.rv_scheme)
        // One row is expected, for the single device fed in.
        KernelTestSupport.waitFor { list.layoutManager!!.childCount == 1 }
        list.layoutManager!!.getChildAt(0)!!.performClick()
        KernelTestSupport.waitFor { activity.isFinishing }

        assertEquals(7, server.equips().single().asJsonObject["productId"].asInt)
    }
}
