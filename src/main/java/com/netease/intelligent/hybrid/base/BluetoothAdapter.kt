package com.netease.intelligent.hybrid.base

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.netease.intelligent.base.bluetooth.BluetoothEntry
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection
import com.netease.intelligent.base.bluetooth.util.ScanRecord
import com.netease.intelligent.base.util.ByteUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.PermissionUtil
import com.netease.intelligent.base.util.PermissionsDialogs
import com.netease.intelligent.base.util.StateListenerService
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.hybrid.equip.WebUtil
import io.flutter.plugin.common.MethodChannel
import io.reactivex.disposables.Disposable

class BluetoothAdapter(adapterType: AdapterType,
                       context: Context,
                       webView: JSBridgeWebView?) : BaseBridgeAdapter(adapterType, context, webView) {

    companion object {

        /**
         * Compared with the URI host in handle and returned by getHost, so this adapter only
         * accepts actions addressed to this host.
         */
        @JvmStatic
        private val HOST = "bluetooth"

        /**
         * The path constants that follow are compared with uri.path in handle's when, one branch
         * each; a path matching none of them gets no reply, although handle still returns true.
         */
        @JvmStatic
        private val REQUEST_OPEN = "/requestOpen"

        @JvmStatic
        private val LISTEN_OPEN_CHANGE = "/listenOpenChange"

        @JvmStatic
        private val SCAN = "/startDevicesDiscovery"

        @JvmStatic
        private val LISTEN_SCAN = "/listenDevicesFound"

        @JvmStatic
        private val STOP_SCAN = "/stopDevicesDiscovery"

        @JvmStatic
        private val CONNECT = "/connectDevice"

        @JvmStatic
        private val LISTEN_CONNECTION = "/listenStateChange"

        @JvmStatic
        private val DISCONNECT = "/disconnectDevice"

        @JvmStatic
        private val GET_DEVICES = "/getConnectedDevices"

        @JvmStatic
        private val GET_SERVICES = "/getServices"

        @JvmStatic
        private val GET_CHARACTERISTICS = "/getCharacteristics"

        @JvmStatic
        private val READ = "/readCharacteristicValue"

        @JvmStatic
        private val NOTIFY = "/notifyCharacteristicValueChange"

        @JvmStatic
        private val IS_OPEN = "/isOpen"

        @JvmStatic
        private val LISTEN_VALUE = "/listenCharacteristicValueChange"

        @JvmStatic
        private val IS_PERMISSION_GRANTED = "/isPermissionGranted"

        @JvmStatic
        private val WRITE = "/writeCharacteristicValue"
    }

    /**
     * Scanned devices keyed by WebUtil.getBluetoothId of their address. ScanCallbackImpl fills it,
     * each startDevicesDiscovery and close clear it, and connectDevice looks ids up here, so only
     * devices seen since the last scan started can be connected.
     */
    internal val mScanDeviceMap = HashMap<String, BluetoothDevice>()

    /**
     * One connection per device that is connected or connecting, keyed by the same id as
     * mScanDeviceMap. connectDevice adds the entry before connecting. A failed connect,
     * disconnectDevice or a link drop removes it, and every GATT route finds its connection here.
     */
    internal val mBusyConnectionMap = HashMap<String, BluetoothLowEnergyConnection>()
    /**
     * The connection not yet bound to a device; used for scanning, isOpen and isPermissionGranted.
     * It is set to null when connectDevice takes it, and handle creates a new one on the next
     * request.
     */
    private var mFreeConnection: BluetoothLowEnergyConnection? = null

    /**
     * Set from the allowRepeat query of the latest scan; true makes ScanCallbackImpl report every
     * advertisement rather than only new devices.
     */
    internal var mScanAllowRepeat = false
    /**
     * While non-null, requestOpen also tells this callback when Bluetooth has just become usable;
     * cleared by listenOpenChange with enable=false.
     */
    private var mListenUsableCallbackFunction: String? = null
    private var mListenUsableFlutterResult: MethodChannel.Result? = null
    /**
     * The Rx subscription for adapter on/off changes; it is disposed before a new one is made so
     * only one subscription reports at a time.
     */
    private var mListenUsableDisposable: Disposable? = null
    /**
     * Null until the state subscription sees its first change, then the last enabled flag it
     * reported; requestOpen only sends usable=true when this is exactly false.
     */
    private var mLastBluetoothEnable: Boolean? = null
    /**
     * Callback name and result that ScanCallbackImpl reports found devices and the scan timeout
     * to; null name means scan events are dropped.
     */
    private var mScanCallbackFunction: String? = null
    private var mScanFlutterResult: MethodChannel.Result? = null

    /**
     * Shared by all connect requests, so only the callback of the most recent connectDevice that
     * started a connection receives ConnectCallbackImpl's result.
     */
    private var mConnectCallbackFunction: String? = null
    private var mConnectFlutterResult: MethodChannel.Result? = null

    /**
     * Callback that receives connected true or false events for every device; set and cleared by
     * listenStateChange.
     */
    internal var mListenConnectionFunction: String? = null
    internal var mListenConnectionFlutterResult: MethodChannel.Result? = null

    /**
     * Nothing to prepare here; the first connection is created lazily in handle.
     */
    override fun start() {

    }

    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        // The action is parsed as a URI, and its query parameters carry the callback name and
        // every argument. Replies use status 0 for success, -2 when a required parameter is
        // missing or invalid, and -3 when the operation or a lookup fails.
        val uri = Uri.parse(action)
        val context = mContext

        if (uri.scheme == "nitbridge" && uri.host == HOST) {

            // A free connection is created on demand, which needs a non-null context when none
            // exists; after connectDevice took the previous one, this is where its replacement
            // comes from.
            if (mFreeConnection == null && context != null) {
                mFreeConnection = BluetoothLowEnergyConnection(context)
            }

            val bluetooth = mFreeConnection!!
            val callbackFunction = uri.getQueryParameter("callback")
            when(uri.path) {
                REQUEST_OPEN -> {
                    // requestOpen only works when the context is a FragmentActivity; any other
                    // context gets no reply at all.
                    if (context is FragmentActivity) {
                        BluetoothEntry.openBluetooth(context) { result ->
                            if (result == 0) {
                                call(callbackFunction, result, null, flutterResult)

                                // Sends usable=true to the open-change listener only when its last
                                // reported state was off and the adapter now reads enabled, so a
                                // listener that never saw a change gets nothing here.
                                if (mListenUsableCallbackFunction != null && mLastBluetoothEnable == false && bluetooth.isEnable) {
                                    val map = HashMap<String, Any?>()
                                    map["usable"] = true
                                    call(mListenUsableCallbackFunction, 0, map, flutterResult)
                                }
                            } else {
                                call(callbackFunction, -3, null, flutterResult)
                            }
                        }
                    }
                }

                LISTEN_OPEN_CHANGE -> {
                    when (uri.getQueryParameter("enable")) {
                        "false" -> {
                            mListenUsableCallbackFunction = null
                            mListenUsableDisposable?.dispose()
                            call(callbackFunction, 0, null, flutterResult)
                        }
                        "true" -> {
                            mListenUsableCallbackFunction = callbackFunction
                            mListenUsableFlutterResult = flutterResult
                            mListenUsableDisposable?.dispose()
                            // skip(1) drops the first state the stream emits; every later state
                            // updates mLastBluetoothEnable and is reported as isOpen through the
                            // callback given when listening began.
                            mListenUsableDisposable = StateListenerService.listenBluetooth()
                                    .skip(1)
                                    .subscribe({
                                        mLastBluetoothEnable = it.isEnable
                                        val map = HashMap<String, Any?>()
                                        map["isOpen"] = it.isEnable
                                        call(callbackFunction, 0, map, flutterResult)
                                    }, {
                                        L.exception(it)
                                    })
                        }
                        else -> {
                            // Any enable value other than the exact strings true or false is
                            // rejected with -2.
                            call(callbackFunction, -2, null, flutterResult)
                        }
                    }
                }

                SCAN -> {
                    if (context is FragmentActivity) {
                        // Scanning needs the tips dialog to be passed and then both location
                        // permissions to be granted; if the permissions are refused, the callback
                        // gets -3. A context that is not a FragmentActivity gets no reply.
                        PermissionsDialogs.showLocBleTips(context) {
                            PermissionUtil.requestPermission(context, arrayOf(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            ), {
                                val overtime = uri.getQueryParameter("overtime")
                                // Scan length in milliseconds: overtime=5000 gives 5000, while a
                                // missing or non-numeric value such as abc falls back to 60000.
                                val scanPeriodInt = overtime?.toLongOrNull() ?: 60000L
                                mScanAllowRepeat = uri.getQueryParameter("allowRepeat") =="true"
                                // Clearing here means ids found by an earlier scan can no longer
                                // be connected until they are seen again.
                                mScanDeviceMap.clear()
                                // The three null arguments are passed unfiltered to scan; the
                                // reply only says whether the scan started, and found devices go
                                // to the listenDevicesFound callback.
                                if (bluetooth.scan(null, null, null, scanPeriodInt, ScanCallbackImpl())) {
                                    call(callbackFunction, 0, null, flutterResult)
                                } else {
                                    call(callbackFunction, -3, null, flutterResult)
                                }
                            }, {
                                call(callbackFunction, -3, null, flutterResult)
                            })
                        }
                    }
                }

                LISTEN_SCAN -> {
                    // Same enable handling as listenOpenChange: false clears and replies 0, true
                    // only stores the callback for ScanCallbackImpl, and anything else returns -2.
                    when (uri.getQueryParameter("enable")) {
                        "false" -> {
                            mScanCallbackFunction = null
                            call(callbackFunction, 0, null, flutterResult)
                        }
                        "true" -> {
                            mScanCallbackFunction = callbackFunction
                            mScanFlutterResult = flutterResult
                        }
                        else -> call(callbackFunction, -2, null, flutterResult)
                    }
                }

                STOP_SCAN -> {
                    // Stopping the free connection's scan alone would miss a scan left running on
                    // a connection connectDevice has since moved to the busy map.
                    bluetooth.stopScan()
                    // A scan that was running when connectDevice took its connection runs there.
                    mBusyConnectionMap.values.forEach { it.stopScan() }
                    call(callbackFunction, 0, null, flutterResult)
                }

                CONNECT -> {
                    // connectDevice needs a bluetoothId; a missing one gives -2, and an id not
                    // found by the latest scan or already in the busy map gives -3.
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    if (bluetoothId != null) {
                        val device = mScanDeviceMap[bluetoothId]
                        if (device == null || mBusyConnectionMap.containsKey(bluetoothId)) {
                            call(callbackFunction, -3, null, flutterResult)
                        } else {
                            // The free connection is registered under the id before connect runs,
                            // so ConnectCallbackImpl can find it, and a second connect for the
                            // same id is refused while this one is pending.
                            mBusyConnectionMap[bluetoothId] = bluetooth
                            mFreeConnection = null
                            // 注意 连接不是 独占式 可以单独再创建一个
                            if (bluetooth.connect(device, 0, ConnectCallbackImpl(bluetoothId))) {
                                mConnectCallbackFunction = callbackFunction
                                mConnectFlutterResult = flutterResult
                            } else {
                                // If connect cannot even start, the entry is undone and the
                                // connection closed; mFreeConnection stays null, so the next
                                // request builds a fresh one.
                                mBusyConnectionMap.remove(bluetoothId)
                                bluetooth.close()
                                call(callbackFunction, -3, null, flutterResult)
                            }
                        }
                    } else {
                        call(callbackFunction, -2, null, flutterResult)
                    }
                }

                LISTEN_CONNECTION -> {
                    when (uri.getQueryParameter("enable")) {
                        "false" -> {
                            mListenConnectionFunction = null
                            call(callbackFunction, 0, null, flutterResult)
                        }
                        "true" -> {
                            mListenConnectionFunction = callbackFunction
                            mListenConnectionFlutterResult = flutterResult
                        }
                        else -> call(callbackFunction, -2, null, flutterResult)
                    }
                }

                DISCONNECT -> {
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    if (bluetoothId != null) {
                        // The entry is removed before stopConnect, so the id can be connected
                        // again at once; the reply is 0 without waiting for the link to drop.
                        val connection = mBusyConnectionMap[bluetoothId]
                        if (connection != null) {
                            mBusyConnectionMap.remove(bluetoothId)
                            connection.stopConnect()
                            call(callbackFunction, 0, null, flutterResult)
                        } else {
                            call(callbackFunction, -3, null, flutterResult)
                        }
                    } else {
                        call(callbackFunction, -2, null, flutterResult)
                    }
                }

                GET_DEVICES -> {
                    val map = HashMap<String, Any?>()
                    // Only connections reporting isConnected are listed, each as its device's name
                    // and bluetoothId; a connection whose connectedDevice is null becomes an empty
                    // map in the list.
                    map["devices"] = mBusyConnectionMap.filter { it.value.isConnected }
                            .mapValues { it.value.connectedDevice }
                            .map {
                                val m = HashMap<String, Any?>()
                                if (it.value != null) {
                                    m["name"] = it.value!!.name
                                    m["bluetoothId"] = WebUtil.getBluetoothId(it.value!!.address)
                                }
                                m
                            }
                    call(callbackFunction, 0, map, flutterResult)
                }

                GET_SERVICES -> {
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    if (bluetoothId != null) {
                        val connection = mBusyConnectionMap[bluetoothId]
                        if (connection != null) {
                            // discoverServices is run again on every request, so each GATT route
                            // reads a fresh service list; after repeated timeouts the helper has
                            // already stopped the connection when -3 is sent.
                            discoverServices(connection, { serviceList ->
                                val map = HashMap<String, Any?>()
                                // Each service is reported only by its uuid, as UUID.toString
                                // gives it in lowercase hex; the other routes compare serviceId
                                // against that same string form, so ids must be passed exactly as
                                // returned here.
                                map["services"] = serviceList.map { service ->
                                    HashMap<String, Any?>().also {
                                        it["uuid"] = service.uuid.toString()
                                    }
                                }
                                call(callbackFunction, 0, map, flutterResult)
                            }, {
                                call(callbackFunction, -3, null, flutterResult)
                            })
                        } else {
                            call(callbackFunction, -3, null, flutterResult)
                        }
                    } else {
                        call(callbackFunction, -2, null, flutterResult)
                    }
                }

                GET_CHARACTERISTICS -> {
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    val serviceId = uri.getQueryParameter("serviceId")
                    if (bluetoothId != null && serviceId != null) {
                        val connection = mBusyConnectionMap[bluetoothId]
                        if (connection != null) {
                            discoverServices(connection, { serviceList ->
                                val service = serviceList.firstOrNull {
                                    it.uuid.toString() == serviceId
                                }
                                if (service != null) {
                                    val map = HashMap<String, Any?>()
                                    map["characteristics"] = service.characteristics.map {
                                        val m = HashMap<String, Any?>()
                                        // properties is a bitmask of Android's PROPERTY flags; for
                                        // example 0x0A is PROPERTY_READ (0x02) plus PROPERTY_WRITE
                                        // (0x08), giving read true, write true, notify false and
                                        // indicate false.
                                        val properties = it.properties
                                        m["uuid"] = it.uuid.toString()
                                        val p = HashMap<String, Any?>()
                                        m["properties"] = p
                                        p["read"] = (properties and PROPERTY_READ) > 0
                                        // Both write kinds count as write, so a characteristic
                                        // with only PROPERTY_WRITE_NO_RESPONSE also reports write
                                        // true.
                                        p["write"] = ((properties and PROPERTY_WRITE) > 0)
                                                || ((properties and PROPERTY_WRITE_NO_RESPONSE) > 0)
                                        p["notify"] = (properties and PROPERTY_NOTIFY) > 0
                                        p["indicate"] = (properties and PROPERTY_INDICATE) > 0

                                        m
                                    }
                                    call(callbackFunction, 0, map, flutterResult)
                                } else {
                                    call(callbackFunction, -3, null, flutterResult)
                                }
                            }, {
                                call(callbackFunction, -3, null, flutterResult)
                            })
                        } else {
                            call(callbackFunction, -3, null, flutterResult)
                        }
                    } else {
                        call(callbackFunction, -2, null, flutterResult)
                    }
                }

                READ -> {
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    val serviceId = uri.getQueryParameter("serviceId")
                    val characteristicId = uri.getQueryParameter("characteristicId")
                    if (bluetoothId != null && serviceId != null && characteristicId != null) {
                        val connection = mBusyConnectionMap[bluetoothId]
                        if (connection != null) {
                            discoverServices(connection, { serviceList ->
                                val result = serviceList.firstOrNull { it.uuid.toString() == serviceId }
                                                ?.characteristics
                                                ?.firstOrNull { it.uuid.toString() == characteristicId }
                                                ?.let { connection.read(it, null) } ?: false
                                // The reply carries no data, only whether connection.read returned
                                // true for the request.
                                call(callbackFunction, if (result) 0 else -3, null, flutterResult)
                            }, {
                                call(callbackFunction, -3, null, flutterResult)
                            })
                        } else {
                            call(callbackFunction, -3, null, flutterResult)
                        }
                    } else {
                        call(callbackFunction, -2, null, flutterResult)
                    }
                }

                NOTIFY -> {
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    val serviceId = uri.getQueryParameter("serviceId")
                    val characteristicId = uri.getQueryParameter("characteristicId")
                    val enable = uri.getQueryParameter("enable")
                    // enable must be exactly true or false; anything else, or any missing id,
                    // gives -2 before a connection is looked up.
                    if (bluetoothId != null && serviceId != null && characteristicId != null && enable != null && (enable == "true" || enable == "false")) {
                        val connection = mBusyConnectionMap[bluetoothId]
                        if (connection != null) {
                            discoverServices(connection, { serviceList ->
                                val result = serviceList.firstOrNull { it.uuid.toString() == serviceId }
                                        ?.characteristics
                                        ?.firstOrNull { it.uuid.toString() == characteristicId }
                                        ?.let { connection.notify(it, enable.toBoolean()) } ?: false
                                call(callbackFunction, if (result) 0 else -3, null, flutterResult)
                            }, {
                                call(callbackFunction, -3, null, flutterResult)
                            })
                        } else {
                            call(callbackFunction, -3, null, flutterResult)
                        }
                    } else {
                        call(callbackFunction, -2, null, flutterResult)
                    }
                }

                WRITE -> {
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    val serviceId = uri.getQueryParameter("serviceId")
                    val characteristicId = uri.getQueryParameter("characteristicId")
                    val valueString = uri.getQueryParameter("value")
                    // value is hex text converted by ByteUtil.hexStringToBytes; a missing value
                    // parameter leaves it null, which gives -2 below.
                    val value = valueString?.let { ByteUtil.hexStringToBytes(it) }
                    L.debug("bletrace", "bluetoothId----------------->$bluetoothId")
                    L.debug("bletrace", "serviceId----------------->$serviceId")
                    L.debug("bletrace", "characteristicId----------------->$characteristicId")
                    L.debug("bletrace", "valueString----------------->$valueString")

                    if (bluetoothId != null && serviceId != null && characteristicId != null && value != null) {
                        val connection = mBusyConnectionMap[bluetoothId]
                        if (connection != null) {
                            discoverServices(connection, { serviceList ->
                                val service = serviceList.firstOrNull { it.uuid.toString() == serviceId }
                                if (service != null) {
                                    val goalCharacteristic = service.characteristics.firstOrNull { it.uuid.toString() == characteristicId }
                                    var isSuccess = false

                                    L.debug("bletrace", "setWriteCallback----------------->")
                                    // The write callback is set on the connection before write is
                                    // called so a completion cannot arrive with no callback
                                    // attached. It replaces any earlier one, so only the latest
                                    // write request on this connection is answered by it.
                                    connection.setWriteCallback(object : BluetoothLowEnergyConnection.OnWriteCallback {
                                        override fun onWrite(characteristic: BluetoothGattCharacteristic) {
                                            L.debug("bletrace", "onWrite----------------->${characteristic.uuid}")
                                            // Success is only reported when the completed
                                            // characteristic has the same uuid as the one this
                                            // request wrote; completions for other characteristics
                                            // are ignored.
                                            if(goalCharacteristic!!.uuid == characteristic.uuid){
                                                isSuccess = true
                                                call(callbackFunction, if (isSuccess) 0 else -3, null, flutterResult)
                                            }
                                        }
                                    })
                                    L.debug("bletrace", "write----------------->")
                                    if (goalCharacteristic != null) {
                                        // A write that returns false is answered with -3 at once;
                                        // one that returns true is answered only from onWrite, so
                                        // a write that never completes gets no reply.
                                        if (!connection.write(goalCharacteristic, value)) {
                                            call(callbackFunction, -3, null, flutterResult)
                                        }
                                    } else {
                                        call(callbackFunction, -3, null, flutterResult)
                                    }

                                } else {
                                    call(callbackFunction, -3, null, flutterResult)
                                }
                            }, {
                                call(callbackFunction, -3, null, flutterResult)
                            })
                        } else {
                            call(callbackFunction, -3, null, flutterResult)
                        }
                    } else {
                        call(callbackFunction, -2, null, flutterResult)
                    }
                }

                LISTEN_VALUE -> {
                    val enable = uri.getQueryParameter("enable")
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    // A missing bluetoothId finds no connection and gives -3 rather than -2; the
                    // enable value is checked only after a connection is found.
                    val connection = mBusyConnectionMap[bluetoothId]

                    if (connection != null) {
                        when(enable) {
                            "false" -> {
                                // The listener belongs to this one connection, so other devices
                                // keep their own listeners.
                                connection.setCharacteristicValueChangeListener(null)
                                call(callbackFunction, 0, null, flutterResult)
                            }

                            "true" -> {
                                connection.setCharacteristicValueChangeListener(object: BluetoothLowEnergyConnection.CharacteristicValueListener {
                                            override fun onValueChange(characteristic: BluetoothGattCharacteristic, data: ByteArray) {
                                                val map = HashMap<String, Any?>()
                                                map["bluetoothId"] = bluetoothId
                                                // Each change reports the characteristic's own
                                                // service uuid and uuid, plus the data bytes
                                                // converted one by one with
                                                // ByteUtil.byte2UnsignedInt.
                                                map["serviceId"] = characteristic.service.uuid.toString()
                                                map["characteristicId"] = characteristic.uuid.toString()
                                                map["value"] = data.map { ByteUtil.byte2UnsignedInt(it) }
                                                call(callbackFunction, 0, map, flutterResult)
                                            }
                                        })
                            }

                            else -> call(callbackFunction, -2, null, flutterResult)
                        }
                    } else {
                        call(callbackFunction, -3, null, flutterResult)
                    }
                }

                IS_OPEN -> {
                    val map = HashMap<String, Any?>()
                    // Both state queries use the free connection, since they do not depend on a
                    // device, and always reply 0 with the flag.
                    map["isOpen"] = bluetooth.isEnable
                    call(callbackFunction, 0, map, flutterResult)
                }

                IS_PERMISSION_GRANTED -> {
                    val map = HashMap<String, Any?>()
                    map["isPermissionGranted"] = bluetooth.isPermissionGranted
                    call(callbackFunction, 0, map, flutterResult)
                }
            }

            // Any nitbridge action for this host counts as handled even when its path matched
            // nothing; other URIs return false so other adapters can try them.
            return true
        } else {
            return false
        }
    }

    override fun close() {
        // Stops the state subscription, forgets scanned devices and closes every busy connection
        // before clearing the map, then closes the free one.
        mListenUsableDisposable?.dispose()
        mScanDeviceMap.clear()
        mBusyConnectionMap.forEach {
            it.value.close()
        }
        mBusyConnectionMap.clear()
        mFreeConnection?.close()
    }

    override fun getHost(): String {
        // Returns the same host value that handle checks against the action URI.
        return HOST
    }

    // Retries service discovery on timeout, giving up after more than three timeouts.
    private fun discoverServices(connection: BluetoothLowEnergyConnection, onSuccess: (List<BluetoothGattService>) -> Unit, onFail: () -> Unit) {
        // A new callback object, and so a new counter, is made for each call, and onOvertime
        // passes itself back in so retries share that counter: timeouts one to three retry, and
        // the fourth stops the connection and calls onFail, so discovery is tried four times in
        // all.
        connection.discoverServices(0, object: BluetoothLowEnergyConnection.DiscoverServicesCallback{
            private var mCounter = 0
            override fun onServicesDiscovered(serviceList: List<BluetoothGattService>) {
                onSuccess(serviceList)
            }

            override fun onOvertime() {
                if (++mCounter > 3) {
                    connection.stopConnect()
                    onFail()
                } else {
                    connection.discoverServices(0, this)
                }
            }
        })
    }

    /**
     * Created by connectDevice for one id; it replies to the shared connect callback and tells the
     * listenStateChange callback about this device.
     */
    internal inner class ConnectCallbackImpl(val bluetoothId: String): BluetoothLowEnergyConnection.ConnectCallback {
        override fun onConnectSuccess() {
            // Replies 0 to whichever connectDevice callback is stored now, then sends connected
            // true for this id to the state listener if one is set.
            mConnectCallbackFunction?.let {
                call(it, 0, null, mConnectFlutterResult)
            }

            mListenConnectionFunction?.let {
                val map = HashMap<String, Any?>()
                map["bluetoothId"] = bluetoothId
                map["connected"] = true
                call(it, 0, map, mListenConnectionFlutterResult)
            }

            // The disconnect listener is only added after a successful connect. If
            // disconnectDevice already removed the entry, remove returns null and nothing is
            // closed here.
            mBusyConnectionMap[bluetoothId]?.addConnectListener(object : BluetoothLowEnergyConnection.ConnectListener{
                override fun onDisconnect() {
                    mListenConnectionFunction?.let {
                        val map = HashMap<String, Any?>()
                        map["bluetoothId"] = bluetoothId
                        map["connected"] = false
                        call(it, 0, map, mListenConnectionFlutterResult)
                    }
                    mBusyConnectionMap.remove(bluetoothId)?.close()
                }
            })
        }

        override fun onConnectFail() {
            // The failed connection is dropped from the busy map and closed, so the id can be
            // tried again after a new scan result.
            mBusyConnectionMap.remove(bluetoothId)?.close()
            mConnectCallbackFunction?.let {
                call(it, -3, null, mConnectFlutterResult)
            }
        }

    }

    internal inner class ScanCallbackImpl: BluetoothLowEnergyConnection.ScanCallback {

        override fun onScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
            // alreadyInList is checked before the put so it reflects earlier reports only; the
            // device is then stored under the WebUtil.getBluetoothId id that connectDevice looks
            // up.
            val alreadyInList = mScanDeviceMap.containsKey(device.address)

            mScanDeviceMap[WebUtil.getBluetoothId(device.address)] = device
            // A report is sent when allowRepeat was set or alreadyInList is false, and only while
            // a listenDevicesFound callback is registered; the device is stored in the map either
            // way.
            if (mScanAllowRepeat || !alreadyInList) {
                mScanCallbackFunction?.let {
                    val map = HashMap<String, Any?>()
                    map["name"] = device.name
                    map["bluetoothId"] = WebUtil.getBluetoothId(device.address)
                    map["RSSI"] = rssi
                    // The raw advertisement bytes are parsed once per report, and the parsed
                    // fields go into the map with the name, id and RSSI, nested under device.
                    val scanRecordObject = ScanRecord.parseFromBytes(scanRecord)
                    map["manufacturerData"] = scanRecordObject.manufacturerSpecificData
                    map["serviceUUIDs"] = scanRecordObject.serviceUuids
                    map["localName"] = scanRecordObject.deviceName
                    map["serviceData"] = scanRecordObject.serviceData
                    map["txPowerLevel"] = scanRecordObject.txPowerLevel

                    val m = HashMap<String, Any?>()
                    m["device"] = map

                    call(it, 0, m, mScanFlutterResult)
                }
            }
        }

        override fun onOvertime() {
            mScanCallbackFunction?.let {
                // The timeout is sent to the scan listener as code 0 with no data, unlike device
                // reports, which carry a device map.
                call(it, 0, null, mScanFlutterResult)
            }
        }
    }
}
