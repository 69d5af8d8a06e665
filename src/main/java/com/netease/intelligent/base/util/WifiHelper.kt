package com.netease.intelligent.base.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import code.solution.base.BaseApplication
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

/**
 * The phone's Wi-Fi through WifiManager: its state, the network it is on, scans, and joining or
 * leaving a network. The connection reads both as properties and as getters.
 */
@Suppress("DEPRECATION")
class WifiHelper {

    enum class Security { NONE, WEP, PSK, EAP }

    private val context: Context = BaseApplication.getContext().applicationContext
    private val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    val wifiEnable: Boolean
        get() = wifiManager.isWifiEnabled

    fun setWifiEnable(enable: Boolean) {
        wifiManager.isWifiEnabled = enable
    }

    /** The network the phone is on, or null when it is on none. */
    fun getConnectionWifiInfo(): WifiInfo? = wifiManager.connectionInfo?.takeIf { it.networkId != -1 }

    @get:JvmName("connectionWifiInfoValue")
    val connectionWifiInfo: WifiInfo?
        get() = getConnectionWifiInfo()

    fun getConnectionSsid(): String? = getSsid(getConnectionWifiInfo())

    @get:JvmName("connectionSsidValue")
    val connectionSsid: String?
        get() = getConnectionSsid()

    fun getSsid(wifiInfo: WifiInfo?): String? = wifiInfo?.ssid?.let { fixSsid(it) }

    /** Android quotes SSIDs that are text: "\"home\"" gives "home". */
    fun fixSsid(ssid: String): String = ssid.removeSurrounding("\"")

    fun isCurrentSsid(ssid: String): Boolean = getConnectionSsid() == fixSsid(ssid)

    /** One scan's results: those of a fresh scan, or the last known ones if it gives none in time. */
    fun scan(): Flowable<List<ScanResult>> = Flowable.create<List<ScanResult>>({ emitter ->
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                emitter.onNext(wifiManager.scanResults ?: emptyList())
                emitter.onComplete()
            }
        }
        context.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        emitter.setCancellable { context.unregisterReceiver(receiver) }
        if (!wifiManager.startScan()) {
            emitter.onNext(wifiManager.scanResults ?: emptyList())
            emitter.onComplete()
        }
    }, BackpressureStrategy.LATEST).timeout(SCAN_TIMEOUT_S, TimeUnit.SECONDS, Flowable.fromCallable { wifiManager.scanResults ?: emptyList() })

    /** Joins [scanResult]'s network; returns its network id, negative when it can't be added. */
    fun connect(scanResult: ScanResult, password: String?): Int =
        join(scanResult.SSID, password, getSecurity(scanResult))

    /** Joins [ssid] and emits whether the phone is on it within the timeout. */
    fun connect(ssid: String, password: String?, capabilities: String?): Flowable<Boolean> {
        val netId = join(ssid, password, getSecurity(null, null, capabilities))
        if (netId < 0) return Flowable.just(false)
        return Flowable.interval(0, 1, TimeUnit.SECONDS)
            .map { isCurrentSsid(ssid) }
            .filter { it }
            .take(1)
            .timeout(CONNECT_TIMEOUT_S, TimeUnit.SECONDS, Flowable.just(false))
    }

    private fun join(ssid: String, password: String?, security: Security): Int {
        val config = WifiConfiguration().apply {
            SSID = "\"${fixSsid(ssid)}\""
            when (security) {
                Security.NONE -> allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                Security.WEP -> {
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    wepKeys[0] = "\"$password\""
                    wepTxKeyIndex = 0
                }
                else -> preSharedKey = "\"$password\""
            }
        }
        val netId = wifiManager.addNetwork(config)
        if (netId >= 0) wifiManager.enableNetwork(netId, true)
        return netId
    }

    fun disConnect(): Boolean = wifiManager.disconnect()

    fun disable(netId: Int): Boolean = wifiManager.disableNetwork(netId)

    fun remove(netId: Int): Boolean = wifiManager.removeNetwork(netId)

    fun reconnect(): Boolean = wifiManager.reconnect()

    fun getSecurity(scanResult: ScanResult): Security = getSecurity(scanResult, null, null)

    /**
     * The security of a scanned network, of the network the phone is on (found in the last scan by
     * its BSSID), or of a capabilities string such as "[WPA2-PSK-CCMP][ESS]".
     */
    fun getSecurity(scanResult: ScanResult?, wifiInfo: WifiInfo?, capabilities: String?): Security {
        val caps = scanResult?.capabilities
            ?: wifiInfo?.let { info -> wifiManager.scanResults?.firstOrNull { it.BSSID == info.bssid }?.capabilities }
            ?: capabilities
            ?: return Security.NONE
        return when {
            caps.contains("WEP") -> Security.WEP
            caps.contains("PSK") || caps.contains("SAE") -> Security.PSK
            caps.contains("EAP") -> Security.EAP
            else -> Security.NONE
        }
    }

    companion object {
        private const val SCAN_TIMEOUT_S = 10L
        private const val CONNECT_TIMEOUT_S = 20L

        @JvmStatic
        fun is24GHz(frequency: Int): Boolean = frequency in 2400..2500
    }
}
