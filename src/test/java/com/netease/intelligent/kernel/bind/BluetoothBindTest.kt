/*
 * Drives a Bluetooth bind from start to finish: sign in, grant permissions and enable the shadow
 * adapter, then BindEntry.bindBluetoothEquip starts BluetoothBindActivity. The test passes the
 * guide, feeds LE scan results through the adapter's registered callback, picks the one matching
 * row, and checks the finished activity's result. The matched device's advertised name becomes the
 * equipment's sn, both in the result Equip and on the AppServer. The page reacts on the main
 * looper, so every step waits through KernelTestSupport.waitFor instead of asserting at once.
 */
package com.netease.intelligent.kernel.bind

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.bind.ui.BluetoothBindActivity
import com.netease.intelligent.kernel.store.entry.Equip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothDevice
import standin.AppServer

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class BluetoothBindTest {
    /**
     * Runs once per test instance, which JUnit builds for each test, so the test starts signed out
     * against an empty server.
     */
    private val server: AppServer = KernelTestSupport.start()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun bindsTheScannedDeviceDirectly() {
        KernelTestSupport.phoneSignIn()
        // Grants both the Android 12 Bluetooth permissions and the location ones that LE scanning
        // needs on older releases.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)

        // With usingNameAsSN the scanned device's name is used as the sn, which the assertions at
        // the end check on both sides.
        BindEntry.bindBluetoothEquip(app, 3, "^KRE-", usingNameAsSN = true)
        val activity = KernelTestSupport.launched(BluetoothBindActivity::class.java)
        // btn_next may not exist yet when the page first lays out, hence the safe call inside the
        // wait.
        KernelTestSupport.waitFor { activity.findViewById<Button>(R.id.btn_next)?.isShown == true }
        // Next waits for the guide's "done" box.
        assertFalse(activity.findViewById<Button>(R.id.btn_next).isEnabled)
        activity.findViewById<View>(R.id.cb_check).performClick()
        activity.findViewById<Button>(R.id.btn_next).performClick()

        // Two devices advertise; only the scale's name matches.
        KernelTestSupport.waitFor { shadowOf(adapter).leScanCallbacks.isNotEmpty() }
        // singleLeScanCallback requires exactly one registered scan, so the scan the page started
        // is the one that gets fed.
        val scan = shadowOf(adapter).singleLeScanCallback
        scan.onLeScan(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55").also { shadowOf(it).setName("Other-1") }, -40, ByteArray(0))
        scan.onLeScan(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66").also { shadowOf(it).setName("KRE-SCALE-7") }, -40, ByteArray(0))
        val list = activity.findViewById<RecyclerView>(R.id.rv_scheme)
        // Of the two advertisers only "KRE-SCALE-7" matches the "^KRE-" pattern given above, so
        // exactly one row must appear and "Other-1" is filtered out.
        KernelTestSupport.waitFor { list.layoutManager!!.childCount == 1 }
        list.layoutManager!!.getChildAt(0)!!.performClick()
        // Tapping the row binds and finishes the page with a result; the wait ends once finish has
        // been called.
        KernelTestSupport.waitFor { activity.isFinishing }

        val equip = shadowOf(activity).resultIntent.getSerializableExtra(BluetoothBindActivity.RESULT_KEY_EQUIP) as Equip
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("KRE-SCALE-7", equip.sn)
        assertEquals("KRE-SCALE-7", server.equips().single().asJsonObject["sn"].asString)
    }
}
