/*
 * Keeps a Bluetooth LE link to a scale open inside a service, and hands bound clients a binder
 * whose calls go to the private connect and disconnect paths. A connect request either reuses the
 * last confirmed device or scans for its MAC address. It then connects, discovers services (with
 * retries), registers the scale's characteristics and adds a one-shot disconnect listener. After a
 * 500 ms check that the link still holds, it reports success to `connectHandler`, `ScalesManager`
 * and the caller. The flags `mCanAutoConnect`, `mIsAutoConnecting` and `mConnectDevice` tie this
 * to an auto-connect loop that the start intent, Bluetooth turning on, a disconnect or a failed
 * attempt can set off, and that `disconnect` stops.
 */
package com.netease.intelligent.scales.modules.bluetooth.connect

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import androidx.lifecycle.Lifecycle
import com.netease.intelligent.app.modules.bind.MacAddressUtil
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.base.BaseService
import com.netease.intelligent.base.util.L
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.modules.bluetooth.BluetoothConfig
import com.netease.intelligent.scales.util.ScalesManager
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 蓝牙连接service
 */
class ConnectService : BaseService() {

    /**
     * Negative failure codes passed to `IConnectCallback.onFail`; success goes through `onSuccess`
     * instead.
     */
    companion object {

        //蓝牙禁用
        val CONNECT_FAIL_DISABLE = -1
        //无法扫描
        val CONNECT_FAIL_CANNOT_SCAN = -2
        //扫描超时
        val CONNECT_FAIL_SCAN_OVERTIME = -3
        //连接失败
        val CONNECT_FAIL_CANNOT_CONNECT = -4

        /**
         * The extra key must match the one `onStartCommand` reads, or auto-connect is never armed
         * by starting the service.
         */
        fun buildIntent(context: Context, autoConnect: Boolean): Intent =
                Intent(context, ConnectService::class.java).apply {
                    // The extra is only read when it is true; passing false leaves the service
                    // running without arming auto-connect.
                    putExtra("autoConnect", autoConnect)
                }

    }

    //可以自动连接
    private var mCanAutoConnect = false
    //当前连接的设备
    private var mConnectDevice: BluetoothDevice? = null
    //正在自动连接
    private var mIsAutoConnecting = false
    //连接确认延时时间
    private val KRELL_SCALES_CONNECT_DELAY: Long = 500L

    /**
     * A single connection object serves the manual path, auto-connect and `onDestroy`, so it holds
     * at most one scan or link at a time.
     */
    private val mConnection: BluetoothLowEnergyConnection = BluetoothLowEnergyConnection(IntelligentApplication.INSTANCE)
    /**
     * Told about a link only after the delayed confirmation succeeds, and told again when that
     * link drops.
     */
    private val connectHandler = KrellConnectHandler(mConnection)

    // 蓝牙开关的广播
    private var bluetoothBroadcastReceiver: BroadcastReceiver by Delegates.notNull()

    override fun onCreate() {
        L.debug("onCreate")
        super.onCreate()
        // Must run before anything reads `bluetoothBroadcastReceiver`, since the `notNull`
        // delegate throws until it is assigned, and `onDestroy` unregisters it.
        init()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a service started in the background must enter the foreground soon
            // after start, with a notification on a channel.
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(NotificationChannel("scales", "体脂秤", NotificationManager.IMPORTANCE_LOW))
            // The channel id given here has to equal the one created on the line above, or the
            // notification cannot be posted.
            startForeground(2, Notification.Builder(this, "scales")
                    .setSmallIcon(R.drawable.ic_foot_blue)
                    .setContentTitle(getString(R.string.scales_ble_connect))
                    .build())
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        L.debug("onStartCommand")
        // Comparing with true also covers a null intent. `mCanAutoConnect` is set first because
        // `autoConnect` returns early while it is false.
        if (intent?.getBooleanExtra("autoConnect", false) == true) {
            mCanAutoConnect = true
            autoConnect()
        }
        super.onStartCommand(intent, flags, startId)
        // The system will not recreate the service on its own after killing it.
        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        L.debug("onBind")
        // Each bind returns a new inner binder, which works on the same shared connection and
        // flags as every other one.
        return IConnectServiceImpl()
    }

    override fun onDestroy() {
        L.debug("onDestroy")
        super.onDestroy()
        // After this point the `life` lifecycle check in `autoConnect` is what keeps a late
        // disconnect event from starting a new attempt.
        mConnection.close()
        ScalesManager.setIsConnected(false)
        unregisterReceiver(bluetoothBroadcastReceiver)
    }


    private fun init() {
        bluetoothBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A missing state defaults to 0, which matches no branch and is ignored.
                val action = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                L.debug("blue state change: $action")
                when (action) {
                    // Only turning Bluetooth on reacts. `autoConnect` still applies all its own
                    // guards, so nothing happens unless auto-connect was armed.
                    BluetoothAdapter.STATE_ON -> autoConnect()
                }
            }
        }
        registerReceiver(bluetoothBroadcastReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    /**
     * 根据mac地址连接设备
     */
    private fun connectAddress(macAddress: String?, callback: IConnectCallback?) {
        L.debug("connectAddress $macAddress")
        // A matching address skips the scan and reuses the device from the last confirmed
        // connection.
        if (macAddress == mConnectDevice?.address) {
            connectDevice(mConnectDevice!!, callback)
        } else {
            // Ends any scan still running before a new one starts on the shared connection.
            mConnection.stopScan()
            // A false return means the scan could not start, which is reported as
            // `CONNECT_FAIL_CANNOT_SCAN`.
            if (!mConnection.scan(null, macAddress, null, BluetoothConfig.KRELL_SCALES_SCAN_TIMEOUT, object : BluetoothLowEnergyConnection.ScanCallback {
                override fun onScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
                    // Stopping the scan on the first hit keeps later results from starting a
                    // second connect to the same device.
                    mConnection.stopScan()
                    connectDevice(device, callback)
                }

                override fun onOvertime() {
                    callback?.onFail(CONNECT_FAIL_SCAN_OVERTIME)
                }
            })) {
                callback?.onFail(CONNECT_FAIL_CANNOT_SCAN)
            }
        }
    }

    /**
     * 连接设备
     */
    private fun connectDevice(device: BluetoothDevice, callback: IConnectCallback?) {
        L.debug("connectDevice $device")
        // Already linked to this address: success is reported at once, with no reconnect.
        if (mConnection.isConnected() && mConnectDevice?.address == device.address) {
            //如果当前已经有连接，并且和当前需要连接的MAC地址相同，则直接调用成功
            callback?.onSuccess(mConnectDevice!!.name, mConnectDevice!!.address)
        } else if (!mConnection.isEnable()) {
            callback?.onFail(CONNECT_FAIL_DISABLE)
        } else {
            //当前没有连接，或者和需要连接的MAC地址不同
            mConnection.stopConnect()
            // Failure here reports `CONNECT_FAIL_CANNOT_CONNECT` through `onConnectFail` further
            // down.
            mConnection.connect(device, BluetoothConfig.KRELL_SCALES_CONNECT_TIMEOUT, object : BluetoothLowEnergyConnection.ConnectCallback {
                override fun onConnectSuccess() {
                    // `mCounter` belongs to this one callback object, so the retry count restarts
                    // with each connection attempt.
                    mConnection.discoverServices(callback = object : BluetoothLowEnergyConnection.DiscoverServicesCallback {
                        private var mCounter: Int = 0
                        override fun onServicesDiscovered(serviceList: List<BluetoothGattService>) {
                            // If the scale service is missing, no characteristic is registered,
                            // but the listener and the confirmation timer still run.
                            val uuid = UUID.fromString(BluetoothConfig.KRELL_SCALES_SERVICE_UUID)
                            serviceList
                                    .firstOrNull { it.uuid == uuid }
                                    ?.characteristics
                                    ?.forEach {
                                        // Each property bit is tested on its own, so a
                                        // characteristic with combined properties, such as notify
                                        // together with read, is still registered.
                                        if ((it.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) mConnection.setWriteCharacteristic(it)
                                        if ((it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) mConnection.notify(it, true)
                                    }
                            // The listener removes itself when it fires, so it fires once per
                            // confirmed discovery.
                            mConnection.addConnectListener(object : BluetoothLowEnergyConnection.ConnectListener {
                                override fun onDisconnect() {
                                    L.debug("disconnect")
                                    mConnection.removeConnectListener(this)
                                    connectHandler.onDisconnect()
                                    ScalesManager.setIsConnected(false)
                                    // This is what re-arms the loop after a drop; it only proceeds
                                    // when `mCanAutoConnect` is still true.
                                    autoConnect()
                                }
                            })

                            // After 500 ms the link is checked again on the main thread. The
                            // device is recorded and auto-connect is enabled only if the link
                            // survived; otherwise the enclosing `onConnectFail` reports failure.
                            Observable.timer(KRELL_SCALES_CONNECT_DELAY, TimeUnit.MILLISECONDS, Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        if (mConnection.isConnected()) {
                                            L.debug("connect success")
                                            mConnectDevice = device
                                            // Any successful connect, manual or automatic, arms
                                            // auto-connect for later drops.
                                            mCanAutoConnect = true
                                            connectHandler.onConnect(device.name, device.address)
                                            ScalesManager.setIsConnected(true)
                                            callback?.onSuccess(device.name, device.address)
                                        } else {
                                            onConnectFail()
                                        }
                                    }, {
                                        // A timer error is only logged, and the caller's callback
                                        // never hears back.
                                        L.exception(it)
                                    })
                        }

                        override fun onOvertime() {
                            // Example: timeouts 1, 2 and 3 retry discovery and the fourth fails,
                            // so at most four discovery attempts are made.
                            if (++mCounter > 3) {
                                mConnection.stopConnect()
                                // Clearing the device makes the next request scan again instead of
                                // taking the reuse branch.
                                mConnectDevice = null
                                callback?.onFail(CONNECT_FAIL_CANNOT_CONNECT)
                            } else {
                                mConnection.discoverServices(callback = this)
                            }
                        }
                    })
                }

                override fun onConnectFail() {
                    L.debug("connect fail")
                    mConnectDevice = null
                    callback?.onFail(CONNECT_FAIL_CANNOT_CONNECT)
                }
            })
        }
    }

    private fun disconnectImpl() {
        L.debug("disconnect")
        // Cleared before closing, so the disconnect listener's call to `autoConnect` returns at
        // its first guard.
        mCanAutoConnect = false
        mConnection.close()
        ScalesManager.setIsConnected(false)
    }

    /**
     * 自动连接
     */
    private fun autoConnect() {
        // Each guard lets only one chain run at a time, and only when the adapter is idle and
        // unconnected.
        if (!mCanAutoConnect) return
        if (mIsAutoConnecting) return
        if (life.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        if (!mConnection.isEnable()) return
        if (mConnection.isScanning()) return
        if (mConnection.isConnecting()) return
        if (mConnection.isConnected()) return

        L.debug("auto connect")
        mIsAutoConnecting = true
        // Equipment lookup runs on IO and is disposed on destroy. `mCanAutoConnect` is checked
        // again after the async lookup, because `disconnect` may have cleared it meanwhile.
        // `doFinally` sits above `flatMap`, so it resets the flag when the lookup side ends or the
        // chain is disposed.
        ScalesManager.getFocusEquip()
                .subscribeOn(Schedulers.io())
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .filter { !it.bluetoothMacAddr.isNullOrEmpty() }
                .switchIfEmpty {
                    // With no equipment MAC, the fallback completes empty and schedules a retry.
                    it.onComplete()
                    delayAutoConnect()
                }
                .filter { mCanAutoConnect }
                .doFinally { mIsAutoConnecting = false }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { equip ->
                    Observable.create<Unit> { e ->
                        connectAddress(MacAddressUtil.id2MacAddress(equip.bluetoothMacAddr!!), object : IConnectCallback.Stub() {
                            override fun onSuccess(name: String?, macAdress: String?) {
                                L.debug("auto connect success")
                                // Success ends the inner observable with no further retry, because
                                // the disconnect listener covers later drops.
                                e.onComplete()
                            }

                            override fun onFail(code: Int) {
                                L.debug("auto connect fail -> $code")
                                e.onComplete()
                                // Every failed attempt schedules another one after
                                // `KRELL_SCALES_RECONNECT_DELAY`.
                                delayAutoConnect()
                            }
                        })
                    }
                }
                .subscribe({
                }, { e ->
                    L.debug("auto connect error -> ${e.message}")
                    e.printStackTrace()
                    // Stream errors retry too, so the loop only stops through the guards in
                    // `autoConnect`.
                    delayAutoConnect()
                })
    }

    /**
     * 延时自动连接
     */
    private fun delayAutoConnect() {
        // The timer only calls `autoConnect`, whose guards end the loop once auto-connect is
        // disabled or the service is destroyed.
        Observable.timer(BluetoothConfig.KRELL_SCALES_RECONNECT_DELAY, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    autoConnect()
                }, { e ->
                    L.debug("delay auto connect error -> ${e.message}")
                    e.printStackTrace()
                    delayAutoConnect()
                })
    }

    /**
     * The binder that bound clients use to reach the private connect and disconnect logic of the
     * enclosing service.
     */
    inner class IConnectServiceImpl : IConnectService.Stub() {

        override fun connect(address: String?, callback: IConnectCallback?) {
            // A null address is dropped silently, and the callback is never called.
            if (address == null) return
            // Hands the work to the main thread and returns at once, so results arrive later
            // through the callback.
            CoroutineScope(Dispatchers.Main).launch { connectAddress(address, callback) }
        }

        override fun disconnect() {
            // Runs straight on the caller's thread, unlike `connect`, which goes through the main
            // thread.
            disconnectImpl()
        }

    }

}
