package com.netease.intelligent.hybrid.base

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection.DiscoverServicesCallback
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection.OnWriteCallback
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection.ScanCallback
import com.netease.intelligent.base.bluetooth.util.ScanRecord
import com.netease.intelligent.base.bluetooth.BluetoothEntry
import com.netease.intelligent.base.util.ByteUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.StateListenerService
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.hybrid.equip.WebUtil
import io.flutter.plugin.common.MethodChannel
import io.reactivex.disposables.Disposable

/**
 * 自定义 webViewJavascriptBridge 实现的蓝牙Adapter
 */
class BleAdapter(adapterType: AdapterType, context: Context, webView: JSBridgeWebView?) :
    BaseBridgeAdapter(adapterType, context, webView) {
    companion object {
        private const val HOST = "ble"

        private const val REQUEST_OPEN = "/requestOpen"
        private const val IS_PERMISSION_GRANTED = "/isPermissionGranted"
        private const val IS_OPEN = "/isOpen"
        private const val LISTEN_OPEN_CHANGE = "/listenOpenChange"
        private const val LISTEN_CONNECTION = "/listenStateChange"
        private const val LISTEN_SCAN = "/listenDevicesFound"
        private const val LISTEN_VALUE = "/listenCharacteristicValueChange"
        private const val SCAN = "/startDevicesDiscovery"
        private const val STOP_SCAN = "/stopDevicesDiscovery"
        private const val CONNECT = "/connectDevice"
        private const val DISCONNECT = "/disconnectDevice"
        private const val GET_DEVICES = "/getConnectedDevices"
        private const val GET_SERVICES = "/getServices"
        private const val GET_CHARACTERISTICS = "/getCharacteristics"
        private const val READ = "/readCharacteristicValue"
        private const val WRITE = "/writeCharacteristicValue"
        private const val NOTIFY = "/notifyCharacteristicValueChange"
        private const val INDICATE = "/indicateCharacteristicValueChange"

    }

    /**
     * Idle connection used for permission and enable checks, for scanning, and as the next
     * connection to hand out. handle creates it lazily when it is null, and CONNECT sets it back
     * to null after moving it into mBusyConnectionMap.
     */
    private var mFreeConnection: BluetoothLowEnergyConnection? = null

    /**
     * Connections in use, keyed by bluetoothId. CONNECT adds an entry; it is removed on connect
     * failure, on disconnect and by disconnectDevice. Every service and characteristic action
     * looks its connection up here.
     */
    private val mBusyConnectionMap = HashMap<String, BluetoothLowEnergyConnection>()

    /**
     * Devices seen since the last startDevicesDiscovery, keyed by the id from
     * WebUtil.getBluetoothId. SCAN clears it, and connectDevice only accepts ids found here.
     */
    private val mScanDeviceMap = HashMap<String, BluetoothDevice>()

    /**
     * Callback names that receive connected and disconnected events from ConnectCallbackImpl. Each
     * enable=true adds one entry, duplicates included, and enable=false clears them all.
     */
    private var mListenConnectionFunctionList = ArrayList<String?>()

    /**
     * Callback that REQUEST_OPEN notifies with usable=true after Bluetooth is switched on. It is
     * set by listenOpenChange with enable=true and cleared by enable=false.
     */
    private var mListenUsableCallbackFunction: String? = null

    /**
     * Subscription to StateListenerService.listenBluetooth. It is disposed before each new
     * subscription and in close, so at most one subscription from this adapter stays active.
     */
    private var mListenUsableDisposable: Disposable? = null

    /**
     * Callback name that receives each found device and the scan timeout. When it is null, results
     * are not forwarded, but leCallback still records devices in mScanDeviceMap.
     */
    private var mScanCallbackFunction: String? = null

    /**
     * Callback of the most recent connectDevice that started connecting. ConnectCallbackImpl
     * answers it with success or -3.
     */
    private var mConnectCallbackFunction: String? = null

    /**
     * Set from allowRepeat on each startDevicesDiscovery. When true, every scan report of a device
     * is forwarded, not only the first.
     */
    private var mScanAllowRepeat = false

    /**
     * Last Bluetooth enable state pushed by the open-change subscription. It stays null until that
     * subscription emits, so REQUEST_OPEN only sends usable=true after a switched-off state was
     * recorded.
     */
    private var mLastBluetoothEnable: Boolean? = null

    // Scan callback handed to the connection when discovery starts
    private val leCallback = object : ScanCallback {
        // Stores the device under its bluetoothId before forwarding, so connectDevice can find it
        // even when no scan callback is registered. The page receives {device: {...}} with the
        // name, id, RSSI and fields parsed from the raw advertisement bytes.
        override fun onScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
            val exists = mScanDeviceMap.containsKey(device.address)
            mScanDeviceMap[WebUtil.getBluetoothId(device.address)] = device
            // Forwards when repeats are allowed or when the lookup by address found no earlier
            // entry.
            if (mScanAllowRepeat || !exists) {
                val callback = mScanCallbackFunction
                if (callback != null) {
                    HashMap<String, Any?>().also { map ->
                        map["name"] = device.name
                        map["bluetoothId"] = WebUtil.getBluetoothId(device.address)
                        map["RSSI"] = rssi
                        ScanRecord.parseFromBytes(scanRecord).run {
                            // Manufacturer data is copied by position with valueAt, so only the
                            // payloads are sent and their keys are dropped. With two entries the
                            // page gets a two-element array; with none it gets an empty array.
                            val dataSize = manufacturerSpecificData?.size() ?: 0
                            val data = arrayOfNulls<ByteArray>(dataSize)
                            for (index in 0 until dataSize) {
                                this.manufacturerSpecificData?.run {
                                    data[index] = valueAt(index)
                                }
                            }
                            map["manufacturerData"] = data
                            map["serviceUUIDs"] = serviceUuids
                            map["localName"] = deviceName
                            // Service data is flattened into one string of key:value pairs joined
                            // by commas, or null when the record has none.
                            map["serviceData"] = serviceData
                                ?.map { "${it.key}:${it.value}" }
                                ?.joinToString(",")
                            map["txPowerLevel"] = txPowerLevel
                        }
                        call(callback, data = hashMapOf<String, Any?>("device" to map))
                    }
                }
            }
        }

        // On scan timeout the scan callback is called with success and no data. The page can tell
        // this end-of-discovery reply from a device report because the device field is missing.
        override fun onOvertime() {
            mScanCallbackFunction?.run {
                call(this)
            }
        }
    }

    override fun getHost(): String = HOST

    /**
     * Passes null as the fourth argument of the inherited call. The branches below therefore give
     * only the callback name, a result code defaulting to RESULT_SUCCESS, and optional data.
     */
    private fun call(function: String?, result: Int = RESULT_SUCCESS, data: Any? = null) = call(function, result, data, null)

    /**
     * Nothing is prepared up front; the idle connection is created on the first handled action.
     */
    override fun start() {}

    /**
     * Returns false for any URI whose scheme is not nitbridge or whose host is not ble, leaving it
     * to other adapters. Otherwise it returns true whether or not the path matched, and unknown
     * paths get no reply. Branches that return true early do so to skip the fallback reply below
     * them. Asynchronous branches answer later from Bluetooth callbacks.
     */
    override fun handle(action: String, flutterResult: MethodChannel.Result?): Boolean {
        val uri = Uri.parse(action)
        val context = mContext
        return if (uri.scheme == "nitbridge" && uri.host == HOST) {
            // Builds a new idle connection after CONNECT has handed the previous one over.
            if (mFreeConnection == null && context != null) {
                mFreeConnection = BluetoothLowEnergyConnection(context)
            }
            val freeConnection = mFreeConnection!!
            // Every reply to this action goes to the function named by the callback query
            // parameter; when that parameter is absent, the name passed to call is null.
            val callback = uri.getQueryParameter("callback")
            when (uri.path) {
                REQUEST_OPEN -> {
                    // Opening Bluetooth needs a FragmentActivity; for any other context this
                    // branch sends no reply.
                    if (context is FragmentActivity) {
                        BluetoothEntry.openBluetooth(context) { resultCode ->
                            if (resultCode == 0) {
                                call(callback)
                                //打开蓝牙后通知可用
                                if (mListenUsableCallbackFunction != null
                                    && mLastBluetoothEnable == false
                                    && freeConnection.isPermissionGranted
                                    && freeConnection.isEnable
                                ) {
                                    hashMapOf<String, Any?>(
                                        "usable" to true,
                                    ).also {
                                        call(mListenUsableCallbackFunction, data = it)
                                    }
                                }
                            } else {
                                call(callback, result = -3)
                            }
                        }
                    }
                }
                IS_PERMISSION_GRANTED -> {
                    hashMapOf(
                        "isPermissionGranted" to freeConnection.isPermissionGranted,
                    ).also {
                        call(callback, data = it)
                    }
                }
                IS_OPEN -> {
                    (freeConnection.isPermissionGranted && freeConnection.isEnable).also {
                        hashMapOf(
                            "isOpen" to it
                        ).also { data ->
                            call(callback, data = data)
                        }
                    }
                }
                LISTEN_OPEN_CHANGE -> {
                    // Only the exact strings true and false are accepted; anything else, including
                    // a missing parameter, falls through to the -2 reply.
                    when (uri.getQueryParameter("enable")) {
                        "true" -> {
                            mListenUsableCallbackFunction = callback
                            mListenUsableDisposable?.dispose()
                            // skip(1) drops the first emitted state, so the page hears only later
                            // changes. Each forwarded change also updates mLastBluetoothEnable for
                            // REQUEST_OPEN. The enable=true request itself gets no immediate
                            // reply.
                            mListenUsableDisposable = StateListenerService.listenBluetooth()
                                .skip(1)
                                .subscribe({
                                    mLastBluetoothEnable = it.isEnable
                                    hashMapOf<String, Any?>(
                                        "isOpen" to it.isEnable
                                    ).also { map ->
                                        call(callback, data = map)
                                    }
                                }, L::exception)
                            return true
                        }
                        "false" -> {
                            mListenUsableCallbackFunction = null
                            // Disposing stops change events, but mLastBluetoothEnable keeps its
                            // last value.
                            mListenUsableDisposable?.dispose()
                            call(callback)
                            return true
                        }
                    }
                    call(callback, result = -2)
                }
                LISTEN_CONNECTION -> {
                    when (uri.getQueryParameter("enable")) {
                        "true" -> {
                            // No reply is sent now. This callback is called later for each connect
                            // and disconnect, and adding the same name twice makes it hear each
                            // event twice.
                            mListenConnectionFunctionList.add(callback)
                            return true
                        }
                        "false" -> {
                            // Removes every registered connection callback, not only the one named
                            // in this request.
                            mListenConnectionFunctionList.clear()
                            call(callback)
                            return true
                        }
                    }
                    call(callback, result = -2)
                }
                LISTEN_SCAN -> {
                    when (uri.getQueryParameter("enable")) {
                        "true" -> {
                            // Replaces any previous scan callback. No reply is sent now; replies
                            // come from leCallback.
                            mScanCallbackFunction = callback
                            return true
                        }
                        "false" -> {
                            // While a scan runs, devices keep being added to mScanDeviceMap; only
                            // forwarding to the page stops.
                            mScanCallbackFunction = null
                            call(callback)
                            return true
                        }
                    }
                    call(callback, result = -2)
                }
                LISTEN_VALUE -> {
                    // Value listening needs a connection already in mBusyConnectionMap for
                    // bluetoothId. A missing id or an unconnected device gives -3, not -2.
                    val enable = uri.getQueryParameter("enable")
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    val freeConnectionNull = bluetoothId
                        ?.run { mBusyConnectionMap[bluetoothId] }
                    if (freeConnectionNull != null) {
                        when (enable) {
                            "true" ->
                                freeConnectionNull.addCharacteristicValueChangeListener(object :
                                    BluetoothLowEnergyConnection.CharacteristicValueListener {
                                    override fun onValueChange(
                                        characteristic: BluetoothGattCharacteristic,
                                        data: ByteArray
                                    ) {
                                        HashMap<String, Any?>().also { map ->
                                            map["bluetoothId"] = bluetoothId
                                            // serviceId comes from the characteristic's own
                                            // service, so the page can tell which service a
                                            // changed value belongs to.
                                            map["serviceId"] = characteristic.service.uuid.toString()
                                            map["characteristicId"] = characteristic.uuid.toString()
                                            // The value is sent as a list with one number per
                                            // byte, each converted by ByteUtil.byte2UnsignedInt.
                                            map["value"] = data.map { ByteUtil.byte2UnsignedInt(it) }
                                            call(callback, data = map)
                                        }
                                    }
                                })
                            "false" -> {
                                // Removes all value listeners on this connection, not only those
                                // added for this callback.
                                freeConnectionNull.clearCharacteristicValueChangeListener()
                                call(callback)
                            }
                            else -> call(callback, result = -2)
                        }
                    } else {
                        call(callback, result = -3)
                    }
                }
                SCAN -> {
                    // overtime is passed to scan as given; a missing or non-numeric value such as
                    // overtime=abc falls back to 60000.
                    val timeout = uri.getQueryParameter("overtime")?.toLongOrNull() ?: 60000L
                    mScanAllowRepeat = uri.getQueryParameter("allowRepeat") == "true"
                    // Clearing first means devices from earlier scans cannot be connected until
                    // they are found again.
                    mScanDeviceMap.clear()
                    // A false return means scanning did not start and is reported as -3. A true
                    // return gets a reply that only confirms the start; devices then arrive
                    // through leCallback.
                    if (freeConnection.scan(overtime = timeout, callback = leCallback)) {
                        call(callback)
                    } else {
                        call(callback, result = -3)
                    }
                }
                STOP_SCAN -> {
                    freeConnection.stopScan()
                    // A scan that was running when connectDevice took its connection runs there.
                    mBusyConnectionMap.values.forEach { it.stopScan() }
                    call(callback)
                }
                CONNECT -> {
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    if (bluetoothId == null) {
                        call(callback, result = -2)
                    } else {
                        // Connecting requires the device to be in the current scan results and no
                        // busy connection to exist for that id; otherwise the reply below is -3.
                        val device = mScanDeviceMap[bluetoothId]
                        if (device != null && !mBusyConnectionMap.contains(bluetoothId)) {
                            // The idle connection is moved into the busy map before connecting so
                            // ConnectCallbackImpl can find it by bluetoothId. Clearing
                            // mFreeConnection makes the next action build a new idle connection.
                            mBusyConnectionMap[bluetoothId] = freeConnection
                            mFreeConnection = null
                            if (freeConnection.connect(
                                    device,
                                    callback = ConnectCallbackImpl(bluetoothId)
                                )
                            ) {
                                // The page's callback is answered later by ConnectCallbackImpl, so
                                // this branch returns before reaching the -3 reply.
                                mConnectCallbackFunction = callback
                                return true
                            } else {
                                // When connect refuses to start, the moved connection is removed
                                // and closed, and the reply falls through to -3.
                                mBusyConnectionMap.remove(bluetoothId)?.close()
                            }
                        }
                        call(callback, result = -3)
                    }
                }
                DISCONNECT -> {
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    if (bluetoothId == null) {
                        call(callback, result = -2)
                    } else {
                        val connection = mBusyConnectionMap[bluetoothId]
                        if (connection != null) {
                            // stopConnect() closes the GATT itself and does not call the connect
                            // listeners, so the entry is removed here.
                            mBusyConnectionMap.remove(bluetoothId)
                            connection.stopConnect()
                            call(callback)
                            return true
                        }
                        call(callback, result = -3)
                    }
                }
                // Lists only busy connections that report a connected device. An entry whose
                // connectedDevice is null still yields an empty item.
                GET_DEVICES -> {
                    call(
                        callback,
                        data = HashMap<String, Any>().also { data ->
                            data["devices"] = mBusyConnectionMap
                                .filter {
                                    // Connections still connecting sit in the busy map but are
                                    // left out here until isAnyDeviceConnected is true.
                                    it.value.isAnyDeviceConnected
                                }
                                .map { entry ->
                                    val device = entry.value.connectedDevice
                                    HashMap<String, Any?>().also { item ->
                                        if (device != null) {
                                            item["name"] = device.name
                                            item["bluetoothId"] = WebUtil.getBluetoothId(device.address)
                                        }
                                    }
                                }
                        }
                    )
                }
                GET_SERVICES -> {
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    if (bluetoothId == null) {
                        call(callback, result = -2)
                    } else {
                        val connection = mBusyConnectionMap[bluetoothId]
                        if (connection != null) {
                            // Services are discovered again on every request. The reply comes from
                            // the callback: the list of service UUIDs, or -3 on timeout.
                            connection.discoverServices(callback = object :
                                DiscoverServicesCallback {
                                override fun onOvertime() {
                                    call(callback, result = -3)
                                }

                                override fun onServicesDiscovered(serviceList: List<BluetoothGattService>) {
                                    HashMap<String, Any?>().also { map ->
                                        map["services"] = serviceList.map {
                                            HashMap<String, String>().also { item ->
                                                item["uuid"] = it.uuid.toString()
                                            }
                                        }
                                        call(callback, data = map)
                                    }
                                }
                            })
                            return true
                        } else {
                            call(callback, result = -3)
                        }
                    }
                }
                // serviceId must match the UUID's toString form exactly. java.util.UUID prints
                // lowercase hex, so an uppercase serviceId finds nothing and the reply is -3.
                GET_CHARACTERISTICS -> {
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    val serviceId = uri.getQueryParameter("serviceId")
                    if (bluetoothId == null || serviceId == null) {
                        call(callback, result = -2)
                    } else {
                        val connection = mBusyConnectionMap[bluetoothId]
                        if (connection != null) {
                            connection.discoverServices(callback = object :
                                DiscoverServicesCallback {
                                override fun onOvertime() {
                                    call(callback, result = -3)
                                }

                                override fun onServicesDiscovered(serviceList: List<BluetoothGattService>) {
                                    var service: BluetoothGattService? = null
                                    for (item in serviceList) {
                                        // The first service whose UUID string matches is used.
                                        if (item.uuid.toString() == serviceId) {
                                            service = item
                                            break
                                        }
                                    }
                                    if (service != null) {
                                        HashMap<String, Any?>().also { map ->
                                            map["characteristics"] =
                                                service.characteristics.map {
                                                    // Each flag tests one bit of the property mask. For
                                                    // a mask with PROPERTY_READ and PROPERTY_NOTIFY set,
                                                    // read and notify are true and write and indicate
                                                    // are false. write is true when either
                                                    // PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE is
                                                    // set.
                                                    val properties = it.properties
                                                    HashMap<String, Any>().also { item ->
                                                        item["uuid"] = it.uuid.toString()
                                                        HashMap<String, Boolean>().also { map ->
                                                            map["read"] =
                                                                properties and BluetoothGattCharacteristic.PROPERTY_READ > 0
                                                            map["write"] =
                                                                properties and BluetoothGattCharacteristic.PROPERTY_WRITE > 0
                                                                        || properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE > 0
                                                            map["notify"] =
                                                                properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0
                                                            map["indicate"] =
                                                                properties and BluetoothGattCharacteristic.PROPERTY_INDICATE > 0
                                                            item["properties"] = map
                                                        }
                                                        // item is returned from the map lambda so each
                                                        // characteristic becomes one entry of the list.
                                                        item
                                                    }
                                                }
                                            call(callback, data = map)
                                        }
                                    } else {
                                        call(callback, result = -3)
                                    }
                                }
                            })
                            return true
                        } else {
                            call(callback, result = -3)
                        }
                    }
                }
                // Finds the characteristic by its service and characteristic UUID strings after a
                // fresh discovery. The reply only says whether connection.read accepted the
                // request, 0 or -3, and carries no value data.
                READ -> {
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    val serviceId = uri.getQueryParameter("serviceId")
                    val characteristicId = uri.getQueryParameter("characteristicId")
                    if (bluetoothId == null || serviceId == null || characteristicId == null) {
                        call(callback, result = -2)
                    } else {
                        val connection = mBusyConnectionMap[bluetoothId]
                        if (connection != null) {
                            connection.discoverServices(callback = object :
                                DiscoverServicesCallback {
                                override fun onOvertime() {
                                    call(callback, result = -3)
                                }

                                override fun onServicesDiscovered(serviceList: List<BluetoothGattService>) {
                                    var service: BluetoothGattService? = null
                                    for (item in serviceList) {
                                        if (item.uuid.toString() == serviceId) {
                                            service = item
                                            break
                                        }
                                    }
                                    var success = false
                                    if (service != null) {
                                        // find returns the first characteristic in the service
                                        // whose UUID string equals characteristicId, or null.
                                        val goalCharacteristic = service.characteristics.find {
                                            it.uuid.toString() == characteristicId
                                        }
                                        if (goalCharacteristic != null) {
                                            success = connection.read(goalCharacteristic, null)
                                        }
                                    }
                                    // Result 0 is sent only when the service, the characteristic
                                    // and the read call all succeeded; each failing step leaves
                                    // success false and gives -3.
                                    call(callback, if (success) 0 else -3)
                                }
                            })
                            return true
                        } else {
                            call(callback, result = -3)
                        }
                    }
                }
                WRITE -> {
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    val serviceId = uri.getQueryParameter("serviceId")
                    val characteristicId = uri.getQueryParameter("characteristicId")
                    val valueString = uri.getQueryParameter("value")
                    // When value is missing, or ByteUtil.hexStringToBytes yields null for it, data
                    // stays null and the check below reports -2.
                    val data = valueString?.let { ByteUtil.hexStringToBytes(it) }
                    L.debug("devuser", "bluetoothId----------------->"+bluetoothId)
                    L.debug("devuser", "serviceId----------------->"+serviceId)
                    L.debug("devuser", "characteristicId----------------->"+characteristicId)
                    L.debug("devuser", "valueString----------------->"+valueString)
                    if (bluetoothId == null || serviceId == null
                        || characteristicId == null || data == null
                    ) {
                        call(callback, result = -2)
                    } else {
                        val connection = mBusyConnectionMap[bluetoothId]
                        if (connection != null) {
                            connection.discoverServices(callback = object :
                                DiscoverServicesCallback {
                                override fun onOvertime() {
                                    call(callback, result = -3)
                                }

                                override fun onServicesDiscovered(serviceList: List<BluetoothGattService>) {
                                    var service: BluetoothGattService? = null
                                    for (item in serviceList) {
                                        if (item.uuid.toString() == serviceId) {
                                            service = item
                                            break
                                        }
                                    }
                                    if (service != null) {
                                        val goalCharacteristic = service.characteristics.find {
                                            it.uuid.toString() == characteristicId
                                        }
                                        var success = false
                                        L.debug("devuser", "setWriteCallback----------------->")
                                        // The write callback is installed before write is issued
                                        // so the completion can be matched. Success is reported
                                        // only when the written characteristic's UUID equals the
                                        // target's; writes of other characteristics on this
                                        // connection are ignored.
                                        connection.setWriteCallback(object :
                                            OnWriteCallback {
                                            override fun onWrite(characteristic: BluetoothGattCharacteristic) {
                                                L.debug("devuser", "onWrite----------------->"+characteristic.uuid)
                                                if (goalCharacteristic!!.uuid==characteristic.uuid){
                                                    success=true
                                                    call(callback, if (success) 0 else -3)
                                                }
                                            }
                                        })
                                        L.debug("devuser", "write----------------->")
                                        if (goalCharacteristic != null) {
                                            // A false return from write reports -3 at once; a true
                                            // return leaves the reply to the write callback above.
                                            if (!connection.write(0, goalCharacteristic, data, null)) {
                                                call(callback, result = -3)
                                            }
                                        } else {
                                            call(callback, result = -3)
                                        }
                                    } else {
                                        call(callback, result = -3)
                                    }
                                }
                            })
                            return true
                        } else {
                            call(callback, result = -3)
                        }
                    }
                }
                NOTIFY -> {
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    val serviceId = uri.getQueryParameter("serviceId")
                    val characteristicId = uri.getQueryParameter("characteristicId")
                    val enable = uri.getQueryParameter("enable")
                    // enable must be exactly true or false; anything else, including a missing
                    // value, gives -2 before any discovery happens.
                    if (bluetoothId == null || serviceId == null || characteristicId == null
                        || (enable != "true" && enable != "false")
                    ) {
                        call(callback, result = -2)
                    } else {
                        val connection = mBusyConnectionMap[bluetoothId]
                        if (connection != null) {
                            connection.discoverServices(callback = object :
                                DiscoverServicesCallback {
                                override fun onOvertime() {
                                    call(callback, result = -3)
                                }

                                override fun onServicesDiscovered(serviceList: List<BluetoothGattService>) {
                                    var service: BluetoothGattService? = null
                                    for (item in serviceList) {
                                        if (item.uuid.toString() == serviceId) {
                                            service = item
                                            break
                                        }
                                    }
                                    var success = false
                                    if (service != null) {
                                        val goalCharacteristic = service.characteristics.find {
                                            it.uuid.toString() == characteristicId
                                        }
                                        if (goalCharacteristic != null) {
                                            // The flag passed to notify is enable == "true"; the
                                            // reply reports only whether notify returned true.
                                            success = connection.notify(
                                                goalCharacteristic,
                                                enable == "true"
                                            )
                                        }
                                    }
                                    call(callback, if (success) 0 else -3)
                                }
                            })
                            return true
                        } else {
                            call(callback, result = -3)
                        }
                    }
                }
                // Uses the same lookup as NOTIFY but calls connection.indicate with a null third
                // argument. The reply reports only whether indicate returned true.
                INDICATE -> {
                    val bluetoothId = uri.getQueryParameter("bluetoothId")
                    val serviceId = uri.getQueryParameter("serviceId")
                    val characteristicId = uri.getQueryParameter("characteristicId")
                    val enable = uri.getQueryParameter("enable")
                    if (bluetoothId == null || serviceId == null || characteristicId == null
                        || (enable != "true" && enable != "false")
                    ) {
                        call(callback, result = -2)
                    } else {
                        val connection = mBusyConnectionMap[bluetoothId]
                        if (connection != null) {
                            connection.discoverServices(callback = object :
                                DiscoverServicesCallback {
                                override fun onOvertime() {
                                    call(callback, result = -3)
                                }

                                override fun onServicesDiscovered(serviceList: List<BluetoothGattService>) {
                                    var service: BluetoothGattService? = null
                                    for (item in serviceList) {
                                        if (item.uuid.toString() == serviceId) {
                                            service = item
                                            break
                                        }
                                    }
                                    var success = false
                                    if (service != null) {
                                        val goalCharacteristic = service.characteristics.find {
                                            it.uuid.toString() == characteristicId
                                        }
                                        if (goalCharacteristic != null) {
                                            success = connection.indicate(
                                                goalCharacteristic,
                                                enable == "true",
                                                null
                                            )
                                        }
                                    }
                                    call(callback, if (success) 0 else -3)
                                }
                            })
                            return true
                        } else {
                            call(callback, result = -3)
                        }
                    }
                }
            }
            true
        } else {
            false
        }
    }

    /**
     * Releases what this adapter holds: the open-change subscription, the scan results, every busy
     * connection and the idle one. Busy connections are closed one by one before the map is
     * cleared, so no entry is dropped without being closed.
     */
    override fun close() {
        mListenUsableDisposable?.dispose()
        mScanDeviceMap.clear()
        for (entry in mBusyConnectionMap) {
            entry.value.close()
        }
        mBusyConnectionMap.clear()
        mFreeConnection?.close()
    }

    private inner class ScanCallbackImpl : ScanCallback {
        override fun onScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
            val exists = mScanDeviceMap.containsKey(device.address)
            mScanDeviceMap[WebUtil.getBluetoothId(device.address)] = device
            if (mScanAllowRepeat || !exists) {
                val callback = mScanCallbackFunction
                if (callback != null) {
                    HashMap<String, Any?>().also { map ->
                        map["name"] = device.name
                        map["bluetoothId"] = WebUtil.getBluetoothId(device.address)
                        map["RSSI"] = rssi
                        ScanRecord.parseFromBytes(scanRecord).run {
                            val dataSize = manufacturerSpecificData?.size() ?: 0
                            val data = arrayOfNulls<ByteArray>(dataSize)
                            for (index in 0 until dataSize) {
                                this.manufacturerSpecificData?.run {
                                    data[index] = valueAt(index)
                                }
                            }
                            map["manufacturerData"] = data
                            map["serviceUUIDs"] = serviceUuids
                            map["localName"] = deviceName
                            map["serviceData"] = serviceData
                                ?.map { "${it.key}:${it.value}" }
                                ?.joinToString(",")
                            map["txPowerLevel"] = txPowerLevel
                        }
                        call(callback, data = hashMapOf<String, Any?>("device" to map))
                    }
                }
            }
        }

        override fun onOvertime() {
            mScanCallbackFunction?.run {
                call(this)
            }
        }
    }

    /**
     * Carries the bluetoothId so each result can be tied to the entry CONNECT put into
     * mBusyConnectionMap.
     */
    private inner class ConnectCallbackImpl(val bluetoothId: String) :
        BluetoothLowEnergyConnection.ConnectCallback {
        /**
         * The pending connect callback is answered first, then every connection listener gets
         * connected=true. Last, a disconnect listener is attached so a later link loss is reported
         * as well.
         */
        override fun onConnectSuccess() {
            mConnectCallbackFunction?.run {
                call(this)
            }
            mListenConnectionFunctionList.forEach {
                HashMap<String, Any?>().also { map ->
                    map.put("bluetoothId", bluetoothId)
                    map.put("connected", true)
                    call(it, data = map)
                }
            }
            // The listener is added to the connection stored under this id; if that entry is
            // already gone, no disconnect reporting is set up.
            mBusyConnectionMap[bluetoothId]?.addConnectListener (object: BluetoothLowEnergyConnection.ConnectListener{
                override fun onDisconnect() {
                    mListenConnectionFunctionList.forEach {
                        HashMap<String, Any?>().also { map ->
                            map.put("bluetoothId", bluetoothId)
                            map.put("connected", false)
                            call(it, data = map)
                        }
                    }
                    // After connected=false is reported, the connection is removed and closed. The
                    // device then has to be connected again, which in turn needs it in the scan
                    // results.
                    mBusyConnectionMap.remove(bluetoothId)?.run { close() }
                }
            })
        }

        override fun onConnectFail() {
            // Removing and closing here keeps a failed connection out of the busy map, so a later
            // connectDevice for the same id is not blocked by the contains check.
            mBusyConnectionMap.remove(bluetoothId)?.run { close() }
            mConnectCallbackFunction?.run {
                call(this, -3)
            }
        }
    }
}
