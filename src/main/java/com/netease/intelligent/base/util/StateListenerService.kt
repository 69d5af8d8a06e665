/*
 * A started Android service that publishes the current network, Wi-Fi and Bluetooth state as three
 * streams which replay their latest value. Callers use the companion functions: each one starts
 * the service through the application instance if it is not running yet, then returns a shared
 * stream; the get variants take only the first snapshot. onCreate sets the shared isStart flag and
 * pushes initial snapshots from a background thread. It also registers a receiver that pushes
 * fresh snapshots when system broadcasts arrive. Each snapshot reads system services only when the
 * matching permission is granted, and otherwise reports disconnected or disabled.
 */
package com.netease.intelligent.base.util

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.util.Log

import androidx.core.content.ContextCompat

import code.solution.base.BaseService
import code.solution.base.NetConnectivityState

import com.netease.intelligent.base.framework.IntelligentApplication

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.processors.BehaviorProcessor

class StateListenerService : BaseService() {
    companion object {
        private const val TAG = "StateListenerService"

        /**
         * Shared by the companion and the service instance: set in onCreate, cleared in onDestroy,
         * and read by checkStart to decide whether to request a start.
         */
        private var isStart = false

        /**
         * A BehaviorProcessor hands its latest event to each new subscriber; serializing it lets
         * the startup thread and the receiver call onNext concurrently.
         */
        private val networkProcessor = BehaviorProcessor.create<NetworkEvent>().toSerialized()

        private val wifiProcessor = BehaviorProcessor.create<WifiEvent>().toSerialized()

        private val bluetoothProcessor = BehaviorProcessor.create<BluetoothEvent>().toSerialized()

        fun listenNetwork(): Flowable<NetworkEvent> {
            checkStart()
            return networkProcessor.share()
        }

        /**
         * Java callers see the property getter as networkSingle(), because the default name
         * getNetwork would clash with the function below.
         */
        @get:JvmName("networkSingle")
        val network: Single<NetworkEvent> get() = getNetwork()

        fun getNetwork(): Single<NetworkEvent> {
            // Waits for the first snapshot; the default is used only if the stream completes
            // empty, and nothing in this class completes it.
            return listenNetwork().first(NetworkEvent(false, null))
        }

        fun listenWifi(): Flowable<WifiEvent> {
            checkStart()
            return wifiProcessor.share()
        }

        fun getWifi(): Single<WifiEvent> {
            return listenWifi().first(WifiEvent(false, null))
        }

        fun listenBluetooth(): Flowable<BluetoothEvent> {
            checkStart()
            return bluetoothProcessor.share()
        }

        fun getBluetooth(): Single<BluetoothEvent> {
            return listenBluetooth().first(BluetoothEvent(false))
        }

        /**
         * Calling startService again while the service runs does not repeat onCreate, so repeated
         * calls before isStart flips do not create duplicates.
         */
        private fun checkStart() {
            if (!isStart) {
                with(IntelligentApplication.INSTANCE) {
                    startService(Intent(this, StateListenerService::class.java))
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        isStart = true
        // The initial snapshots query system services off the thread running onCreate.
        Thread {
            networkProcessor.onNext(networkEvent)
            wifiProcessor.onNext(wifiEvent)
            bluetoothProcessor.onNext(bluetoothEvent)
        }.start()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.d(TAG, intent.toString())
                when (intent.action) {
                    ConnectivityManager.CONNECTIVITY_ACTION -> {
                        val event = networkEvent
                        networkProcessor.onNext(networkEvent)
                        // When the active network is Wi-Fi, the Wi-Fi stream is refreshed too, so
                        // its connection info follows connectivity changes.
                        if (event.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI) {
                            wifiProcessor.onNext(wifiEvent)
                        }
                    }

                    WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                        // A missing extra yields -1, which matches no case; the transitional
                        // enabling and disabling states are ignored, so one toggle emits once.
                        val wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)
                        when (wifiState) {
                            WifiManager.WIFI_STATE_DISABLED, WifiManager.WIFI_STATE_ENABLED -> {
                                wifiProcessor.onNext(wifiEvent)
                            }
                        }
                    }

                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        // As with Wi-Fi, only the final off and on states emit; the turning states
                        // and -1 are dropped.
                        val bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                        when (bluetoothState) {
                            BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON -> {
                                bluetoothProcessor.onNext(bluetoothEvent)
                            }
                        }
                    }
                }
            }
        }
        registerReceiver(receiver, intentFilter)
    }

    /**
     * Stays null until onCreate registers the receiver, so onDestroy unregisters only what was
     * registered.
     */
    private var receiver: BroadcastReceiver? = null

    override fun onDestroy() {
        super.onDestroy()
        receiver?.let { unregisterReceiver(it) }
        isStart = false
    }

    private val networkEvent: NetworkEvent
        get() {
            // Without ACCESS_NETWORK_STATE, it reports disconnected with no network info instead
            // of querying.
            return if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                val activeNetworkInfo = connectivityManager?.activeNetworkInfo
                val netConnectivityState = NetConnectivityState.getInstance(this)
                val netType = netConnectivityState.netType
                // isConnected is false when there is no active network; networkType comes from
                // NetConnectivityState and ssid stays null.
                NetworkEvent(
                    if (activeNetworkInfo != null) activeNetworkInfo.isConnected else false,
                    activeNetworkInfo,
                    netType
                )
            } else {
                NetworkEvent(false, null)
            }
        }

    private val wifiEvent: WifiEvent
        get() {
            return if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
                // If the manager is unavailable, the snapshot has Wi-Fi disabled and no connection
                // info.
                val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                WifiEvent(wifiManager?.isWifiEnabled
                    ?: false, wifiManager?.connectionInfo)
            } else {
                WifiEvent(false, null)
            }
        }

    private val bluetoothEvent: BluetoothEvent
        get() {
            return if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED) {
                // A device without Bluetooth has no adapter, which reports disabled.
                val bluetoothManager = applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
                BluetoothEvent(bluetoothManager?.adapter?.isEnabled
                    ?: false)
            } else {
                BluetoothEvent(false)
            }
        }

    /**
     * A data class, so two snapshots with equal fields compare equal; this service never sets
     * ssid.
     */
    data class NetworkEvent(
        val isConnected: Boolean,
        val activeNetworkInfo: NetworkInfo?,
        val networkType: Int = 0,
        val ssid: String? = null
    )

    /**
     * Plain classes, so two WifiEvent or BluetoothEvent snapshots compare by identity, not by
     * field values.
     */
    class WifiEvent(
        val isEnable: Boolean,
        val wifiInfo: WifiInfo?
    )

    class BluetoothEvent(val isEnable: Boolean)
}
