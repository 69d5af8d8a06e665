package com.netease.intelligent.base.bluetooth.base

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One BLE link: scan for a device (by name and/or address), connect to it, discover its services,
 * then write, read and subscribe to its characteristics. Results come through the nested
 * callbacks on the main thread; scans, connects and service discovery end with onOvertime or
 * onConnectFail when their timeout passes first.
 */
class BluetoothLowEnergyConnection(context: Context) {

    interface ScanCallback {
        fun onScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray)
        fun onOvertime()
    }

    interface ConnectCallback {
        fun onConnectSuccess()
        fun onConnectFail()
    }

    interface DiscoverServicesCallback {
        fun onServicesDiscovered(serviceList: List<BluetoothGattService>)
        fun onOvertime()
    }

    interface ConnectListener {
        fun onDisconnect()
    }

    interface CharacteristicValueListener {
        fun onValueChange(characteristic: BluetoothGattCharacteristic, data: ByteArray)
    }

    interface OnWriteCallback {
        fun onWrite(characteristic: BluetoothGattCharacteristic)
    }

    private val context = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    // Looked up on each use: a connection kept for the whole process (BleHelper's) follows the
    // adapter the system hands out now, not the one it had when it was made.
    private val adapter: BluetoothAdapter?
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter

    private var gatt: BluetoothGatt? = null
    private var connectState = BluetoothProfile.STATE_DISCONNECTED
    private var scanCallback: BluetoothAdapter.LeScanCallback? = null
    private var connectCallback: ConnectCallback? = null
    private var discoverCallback: DiscoverServicesCallback? = null
    private val connectListeners = CopyOnWriteArrayList<ConnectListener>()
    private val readListeners = HashMap<BluetoothGattCharacteristic, CharacteristicValueListener>()
    private var writeCallback: OnWriteCallback? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null

    @set:JvmName("assignCharacteristicValueChangeListener")
    var characteristicValueChangeListener: CharacteristicValueListener? = null

    /** The services found by the last discovery, or null before one. */
    var services: List<BluetoothGattService>? = null
        private set

    fun setCharacteristicValueChangeListener(listener: CharacteristicValueListener?) {
        characteristicValueChangeListener = listener
    }

    /** Further listeners that get every value change, beside the one set above. */
    private val valueListeners = CopyOnWriteArrayList<CharacteristicValueListener>()

    fun addCharacteristicValueChangeListener(listener: CharacteristicValueListener) {
        valueListeners.add(listener)
    }

    fun clearCharacteristicValueChangeListener() {
        valueListeners.clear()
    }

    /** The connected device, or null while none is connected. */
    val connectedDevice: BluetoothDevice?
        get() = if (isConnected()) gatt?.device else null

    // Each state reads both as a call and as a property.
    fun isEnable(): Boolean = adapter?.isEnabled == true
    fun isPermissionGranted(): Boolean = permissions().all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
    fun isScanning(): Boolean = scanCallback != null
    fun isConnecting(): Boolean = connectState == BluetoothProfile.STATE_CONNECTING
    fun isConnected(): Boolean = connectState == BluetoothProfile.STATE_CONNECTED

    @get:JvmName("enableState") val isEnable: Boolean get() = isEnable()
    @get:JvmName("permissionState") val isPermissionGranted: Boolean get() = isPermissionGranted()
    @get:JvmName("scanningState") val isScanning: Boolean get() = isScanning()
    @get:JvmName("connectingState") val isConnecting: Boolean get() = isConnecting()
    @get:JvmName("connectedState") val isConnected: Boolean get() = isConnected()

    /** Whether any GATT device is connected to this phone. */
    val isAnyDeviceConnected: Boolean
        get() = isConnected()

    // Apps built for Android 12 and up ask for the Bluetooth permissions; older ones for location.
    private fun permissions(): List<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
        && context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.S) {
        listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    } else {
        listOf(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Reports each device whose name and address match (null matches all) and that advertises all
     * of [serviceUuids], until [overtime] ms pass. Returns false when the scan can't start.
     */
    fun scan(
        name: String? = null,
        address: String? = null,
        serviceUuids: Array<UUID>? = null,
        overtime: Long = DEFAULT_TIMEOUT,
        callback: ScanCallback
    ): Boolean {
        val adapter = adapter ?: return false
        if (!isEnable()) return false
        stopScan()
        val le = BluetoothAdapter.LeScanCallback { device, rssi, record ->
            if ((name == null || name == device.name) && (address == null || address.equals(device.address, true))) {
                handler.post { if (scanCallback != null) callback.onScan(device, rssi, record ?: ByteArray(0)) }
            }
        }
        @Suppress("DEPRECATION")
        val started = if (serviceUuids.isNullOrEmpty()) adapter.startLeScan(le) else adapter.startLeScan(serviceUuids, le)
        if (!started) return false
        scanCallback = le
        handler.postDelayed(scanOvertime(callback), overtime)
        return true
    }

    /** The same scan, for callers that name the timeout `timeout` and the callback `scanCallback`. */
    fun scan(name: String?, address: String?, timeout: Long, scanCallback: ScanCallback): Boolean =
        scan(name, address, null, timeout, scanCallback)

    private var scanTimeout: Runnable? = null

    private fun scanOvertime(callback: ScanCallback) = Runnable {
        if (scanCallback != null) {
            stopScan()
            callback.onOvertime()
        }
    }.also { scanTimeout = it }

    fun stopScan() {
        scanTimeout?.let { handler.removeCallbacks(it) }
        scanTimeout = null
        scanCallback?.let {
            @Suppress("DEPRECATION")
            adapter?.stopLeScan(it)
        }
        scanCallback = null
    }

    /** Connects to [device]; false when a link is already up or being made. A [timeout] of 0 sets no limit. */
    fun connect(device: BluetoothDevice, timeout: Long = DEFAULT_TIMEOUT, callback: ConnectCallback): Boolean {
        if (connectState != BluetoothProfile.STATE_DISCONNECTED) return false
        connectCallback = callback
        connectState = BluetoothProfile.STATE_CONNECTING
        gatt = device.connectGatt(context, false, gattCallback)
        if (gatt == null) {
            connectState = BluetoothProfile.STATE_DISCONNECTED
            connectCallback = null
            return false
        }
        if (timeout > 0) handler.postDelayed(connectTimeout, timeout)
        return true
    }

    private val connectTimeout = Runnable {
        if (connectState == BluetoothProfile.STATE_CONNECTING) {
            val callback = connectCallback
            stopConnect()
            callback?.onConnectFail()
        }
    }

    /** Drops the link (or the attempt) without telling the connect listeners. */
    fun stopConnect() {
        handler.removeCallbacks(connectTimeout)
        handler.removeCallbacks(discoverTimeout)
        connectCallback = null
        discoverCallback = null
        gatt?.disconnect()
        gatt?.close()
        gatt = null
        services = null
        connectState = BluetoothProfile.STATE_DISCONNECTED
    }

    fun close() {
        stopScan()
        stopConnect()
        connectListeners.clear()
        readListeners.clear()
    }

    fun addConnectListener(listener: ConnectListener) {
        if (!connectListeners.contains(listener)) connectListeners.add(listener)
    }

    fun removeConnectListener(listener: ConnectListener) {
        connectListeners.remove(listener)
    }

    /** Finds the services of the connected device; a timeout of 0 or less means the default. */
    fun discoverServices(timeout: Long = 0, callback: DiscoverServicesCallback): Boolean {
        val gatt = gatt
        if (gatt == null || !isConnected()) return false
        discoverCallback = callback
        handler.removeCallbacks(discoverTimeout)
        handler.postDelayed(discoverTimeout, if (timeout > 0) timeout else DEFAULT_TIMEOUT)
        return gatt.discoverServices()
    }

    private val discoverTimeout = Runnable {
        discoverCallback?.let {
            discoverCallback = null
            it.onOvertime()
        }
    }

    fun setWriteCharacteristic(characteristic: BluetoothGattCharacteristic) {
        writeCharacteristic = characteristic
    }

    /** Listens to [characteristic]'s notifications. */
    fun setNotifyCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean = notify(characteristic, true)

    fun setWriteCallback(callback: OnWriteCallback?) {
        writeCallback = callback
    }

    /** Writes to the characteristic set by setWriteCharacteristic. */
    fun write(data: ByteArray): Boolean = writeCharacteristic?.let { write(it, data) } ?: false

    /** Writes with the characteristic's own write type. */
    fun write(characteristic: BluetoothGattCharacteristic, data: ByteArray): Boolean =
        writeImpl(characteristic, data, characteristic.writeType)

    /**
     * Writes with [type] 0 (write), 1 (write without response) or 2 (write, the reply coming as a
     * notification); [callback], when given, hears of this write.
     */
    fun write(type: Int, characteristic: BluetoothGattCharacteristic, data: ByteArray, callback: OnWriteCallback?): Boolean {
        if (callback != null) writeCallback = callback
        val writeType = if (type == 1) BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE else BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        return writeImpl(characteristic, data, writeType)
    }

    @Suppress("DEPRECATION")
    private fun writeImpl(characteristic: BluetoothGattCharacteristic, data: ByteArray, writeType: Int): Boolean {
        val gatt = gatt ?: return false
        if (!isConnected()) return false
        characteristic.writeType = writeType
        characteristic.value = data
        return gatt.writeCharacteristic(characteristic)
    }

    /** Reads [characteristic]; the value goes to [listener], or else to the value-change listener. */
    fun read(characteristic: BluetoothGattCharacteristic, listener: CharacteristicValueListener? = null): Boolean {
        val gatt = gatt ?: return false
        if (!isConnected()) return false
        if (listener != null) readListeners[characteristic] = listener
        return gatt.readCharacteristic(characteristic)
    }

    fun notify(characteristic: BluetoothGattCharacteristic, enable: Boolean): Boolean =
        subscribe(characteristic, enable, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)

    fun indicate(characteristic: BluetoothGattCharacteristic, enable: Boolean): Boolean =
        subscribe(characteristic, enable, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)

    /** Indications, with [listener] (when given) added to get the indicated values. */
    fun indicate(characteristic: BluetoothGattCharacteristic, enable: Boolean, listener: CharacteristicValueListener?): Boolean {
        listener?.let { valueListeners.remove(it); if (enable) addCharacteristicValueChangeListener(it) }
        return indicate(characteristic, enable)
    }

    @Suppress("DEPRECATION")
    private fun subscribe(characteristic: BluetoothGattCharacteristic, enable: Boolean, value: ByteArray): Boolean {
        val gatt = gatt ?: return false
        if (!gatt.setCharacteristicNotification(characteristic, enable)) return false
        // The device only sends once its client configuration descriptor says so.
        val descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG) ?: return true
        descriptor.value = if (enable) value else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        return gatt.writeDescriptor(descriptor)
    }

    private val gattCallback = object : BluetoothGattCallback() {

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            handler.post {
                if (gatt != this@BluetoothLowEnergyConnection.gatt) return@post
                val wasConnected = isConnected()
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    handler.removeCallbacks(connectTimeout)
                    connectState = BluetoothProfile.STATE_CONNECTED
                    connectCallback?.also { connectCallback = null }?.onConnectSuccess()
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    val callback = connectCallback
                    stopConnect()
                    if (wasConnected) connectListeners.forEach { it.onDisconnect() } else callback?.onConnectFail()
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            handler.post {
                if (status != BluetoothGatt.GATT_SUCCESS) return@post
                handler.removeCallbacks(discoverTimeout)
                services = gatt.services
                discoverCallback?.also { discoverCallback = null }?.onServicesDiscovered(gatt.services)
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) handler.post { writeCallback?.onWrite(characteristic) }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) return
            @Suppress("DEPRECATION")
            val value = characteristic.value ?: ByteArray(0)
            handler.post {
                (readListeners.remove(characteristic) ?: characteristicValueChangeListener)?.onValueChange(characteristic, value)
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            val value = characteristic.value ?: ByteArray(0)
            handler.post {
                characteristicValueChangeListener?.onValueChange(characteristic, value)
                valueListeners.forEach { it.onValueChange(characteristic, value) }
            }
        }
    }

    companion object {
        private const val DEFAULT_TIMEOUT = 10_000L
        private val CLIENT_CHARACTERISTIC_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
