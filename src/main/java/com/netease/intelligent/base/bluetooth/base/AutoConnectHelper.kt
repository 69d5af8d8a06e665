/*
 * Keeps a Bluetooth Low Energy connection to one remembered device by reconnecting automatically.
 * autoConnect stores the target name and address and arms a flag. autoConnectImpl then either
 * reuses the last connected device or scans for the address, connects, and discovers services
 * before notifying the ConnectHandler. Connect failures and disconnects schedule another attempt
 * after connectPeriod through delayAutoConnect, and the adapter-state receiver registered at
 * construction starts an attempt when Bluetooth turns on. close must be called to unregister that
 * receiver.
 */
package com.netease.intelligent.base.bluetooth.base

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.netease.intelligent.base.util.L
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class AutoConnectHelper(
    val context: Context,
    val connection: BluetoothLowEnergyConnection,
    val scanTimeout: Long = 10000,
    val connectTimeout: Long = 10000,
    val connectPeriod: Long = 5000
) {
    /**
     * Assigned in init before anything reads it; Delegates.notNull throws if it is read while
     * unassigned.
     */
    private var bluetoothBroadcastReceiver: BroadcastReceiver by Delegates.notNull()

    interface ConnectHandler {
        fun onConnect(device: BluetoothDevice, connection: BluetoothLowEnergyConnection)
        fun onDisconnect()
    }

    /**
     * When false, timer retries and Bluetooth-on broadcasts reach autoConnectImpl but do nothing.
     */
    private var mCanAutoConnect: Boolean = false
    private var mConnectMacAddress: String? = null
    private var mConnectName: String? = null
    private var mConnectHandler: ConnectHandler? = null
    /**
     * Last device whose services were discovered, cleared when a connect or discovery fails; a
     * later attempt for the same address connects to it directly instead of scanning.
     */
    private var mConnectDevice: BluetoothDevice? = null

    /**
     * Set for the span of one attempt and cleared by its success, failure or error path, so
     * broadcasts and timers cannot start overlapping attempts.
     */
    private var mIsAutoConnecting: Boolean = false

    init {
        bluetoothBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A missing extra reads as 0; only STATE_ON acts, and turning Bluetooth off
                // triggers nothing here.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                L.debug("blue state change: $state")
                if (state == BluetoothAdapter.STATE_ON) {
                    autoConnectImpl()
                }
            }
        }
        context.registerReceiver(bluetoothBroadcastReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    fun close() {
        connection.close()
        context.unregisterReceiver(bluetoothBroadcastReceiver);
    }

    /**
     * With a null macAddress nothing connects, because autoConnectImpl returns at once until an
     * address is supplied.
     */
    fun autoConnect(name: String? = null, macAddress: String? = null, connectHandler: ConnectHandler? = null) {
        mConnectName = name
        mConnectMacAddress  = macAddress
        mConnectHandler = connectHandler
        mCanAutoConnect = true
        autoConnectImpl()
    }

    fun disconnect() {
        // Cleared before closing, so the delayed retry that a disconnect schedules finds the flag
        // false and stops.
        mCanAutoConnect = false
        connection.close()
    }

    private fun autoConnectImpl() {
        if (mConnectMacAddress == null || !mCanAutoConnect
            || mIsAutoConnecting
            || !connection.isEnable()
            || connection.isScanning()
            || connection.isConnecting()
            || connection.isConnected()) {
            // Any one condition skips the attempt: no target, disarmed, already attempting,
            // adapter off, or the connection already busy or connected.
            return
        }
        L.debug("auto connect")
        mIsAutoConnecting = true

        // The inner Observable emits no items and only completes when connectAddress reports
        // success or failure, so the onNext consumer stays empty.
        Observable.just(0)
            .subscribeOn(AndroidSchedulers.mainThread())
            .flatMap {
                Observable.create<Any> {
                    connectAddress(mConnectName, mConnectMacAddress, {
                        L.debug("auto connect success")
                        mIsAutoConnecting = false
                        it.onComplete()
                    }, {
                        L.debug("auto connect fail")
                        mIsAutoConnecting = false
                        delayAutoConnect()
                        it.onComplete()
                    })
                }
            }.subscribe(Consumer {

            }, Consumer<Throwable> {
                // An exception thrown while starting the connect lands here, resets the guard and
                // schedules a retry like a normal failure.
                L.debug("auto connect error -> ${it.message}")
                it.printStackTrace()
                mIsAutoConnecting = false
                delayAutoConnect()
            })
    }

    private fun connectAddress(name: String? = null, macAddress: String? = null, onSuccess: () -> Unit, onFail: () -> Unit) {
        L.debug("connectAddress $macAddress")
        // autoConnectImpl rejects a null address, so a null mConnectDevice never matches and goes
        // to scanning.
        if (macAddress == mConnectDevice?.address) {
            connectDevice(mConnectDevice!!, onSuccess, onFail)
            return
        }
        connection.stopScan()
        if (!connection.scan(name, macAddress, timeout = scanTimeout, scanCallback = object : BluetoothLowEnergyConnection.ScanCallback {
            override fun onScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
                // The scan stops on its first match, so only the first reported device is
                // connected.
                connection.stopScan()
                connectDevice(device, onSuccess, onFail)
            }

            override fun onOvertime() {
                onFail()
            }
        })) {
            // scan returning false counts as an immediate failure, with no timeout wait.
            onFail()
        }
    }

    private fun connectDevice(device: BluetoothDevice, onSuccess: () -> Unit, onFail: () -> Unit) {
        L.debug("connectDevice $device")
        // Already connected to this same device: succeed without reconnecting.
        if (connection.isConnected() && mConnectDevice?.address == device.address) {
            onSuccess()
            return
        }
        if (!connection.isEnable()) {
            onFail()
            return
        }
        connection.stopConnect()
        connection.connect(device, connectTimeout, object : BluetoothLowEnergyConnection.ConnectCallback {
            override fun onConnectSuccess() {
                connection.discoverServices(callback = object : BluetoothLowEnergyConnection.DiscoverServicesCallback {
                    private var mCounter = 0
                    override fun onServicesDiscovered(serviceList: List<BluetoothGattService>) {
                        L.debug("connect success")
                        // Each successful connection registers one listener that removes itself on
                        // its first disconnect, so listeners do not accumulate across reconnects.
                        connection.addConnectListener(object : BluetoothLowEnergyConnection.ConnectListener {
                            override fun onDisconnect() {
                                L.debug("disconnect")
                                connection.removeConnectListener(this)
                                mConnectHandler?.onDisconnect()
                                delayAutoConnect()
                            }
                        })
                        mConnectDevice = device
                        // Auto-connect is armed by autoConnect() and after services are
                        // discovered, and disconnect() disarms it.
                        mCanAutoConnect = true
                        mConnectHandler?.onConnect(device, connection)
                    }

                    // Retries service discovery up to three times before giving up
                    override fun onOvertime() {
                        // mCounter starts at 0: timeouts 1 to 3 retry, and the fourth gives up, so
                        // discovery is tried four times in total.
                        if (++mCounter > 3) {
                            connection.stopConnect()
                            mConnectDevice = null
                            onFail()
                        } else {
                            connection.discoverServices(callback = this)
                        }
                    }

                })
            }

            override fun onConnectFail() {
                L.debug("connect fail")
                mConnectDevice = null
                onFail()
            }
        })
    }

    private fun delayAutoConnect() {
        // Fires once after connectPeriod (default 5000 ms) and calls autoConnectImpl on the main
        // thread, whose checks make a stale timer harmless; a timer error schedules another timer.
        Observable.timer(connectPeriod, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Long> {
                    autoConnectImpl()
            }, Consumer<Throwable> {
                L.debug("delay auto connect error -> ${it.message}")
                delayAutoConnect()
            })
    }

}
