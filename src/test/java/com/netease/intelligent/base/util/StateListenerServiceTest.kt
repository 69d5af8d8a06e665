/*
 * Drives StateListenerService under Robolectric. Once created, the service publishes Bluetooth,
 * Wi-Fi and network state through its static listen streams, which the test subscribes to with
 * RxJava test observers. System broadcasts supply the state changes, and the main looper is idled
 * so the service's receivers run before the last emitted value is checked. After the service is
 * destroyed, a further broadcast must add no emission.
 */
package com.netease.intelligent.base.util

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class StateListenerServiceTest {

    @Test
    fun reportsNetworkWifiAndBluetoothChangesUntilDestroyed() {
        val app = RuntimeEnvironment.getApplication()
        // These are granted before the service is created, so its first reads of adapter, Wi-Fi
        // and connectivity state are permitted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.BLUETOOTH_ADMIN)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val wifiManager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Bluetooth starts out enabled, so the later switch to off is a real change.
        shadowOf(adapter).setEnabled(true)

        val service = Robolectric.buildService(StateListenerService::class.java).create()
        val bluetooth = StateListenerService.listenBluetooth().test()
        val wifi = StateListenerService.listenWifi().test()
        val network = StateListenerService.listenNetwork().test()
        // The first snapshot is read off the main thread.
        bluetooth.awaitCount(1)
        wifi.awaitCount(1)
        network.awaitCount(1)

        // Each change is made both in the shadowed manager and in the broadcast extra, so the
        // emitted value agrees whichever of the two the service reads.
        shadowOf(adapter).setEnabled(false)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        wifiManager.isWifiEnabled = false
        app.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED))
        shadowOf(connectivity).setActiveNetworkInfo(null)
        @Suppress("DEPRECATION")
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Robolectric queues the broadcast receivers on the main looper until it is idled.
        ShadowLooper.idleMainLooper()

        assertFalse(bluetooth.values().last().isEnable)
        assertFalse(wifi.values().last().isEnable)
        assertFalse(network.values().last().isConnected)

        shadowOf(adapter).setEnabled(true)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        ShadowLooper.idleMainLooper()
        assertTrue(bluetooth.values().last().isEnable)

        // A destroyed service no longer listens.
        service.destroy()
        // This is the count before the next broadcast; with the receiver gone, the count must stay
        // equal.
        val heard = bluetooth.values().size
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        ShadowLooper.idleMainLooper()
        assertEquals(heard, bluetooth.values().size)
    }
}
